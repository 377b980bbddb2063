/*
 * Gson fills these fields from the response JSON; fields absent from it keep their defaults.
 */
package com.evrara.danatercepattwo_c.model

/** The server's answer envelope: code 0 is success, data depends on the request. */
class RequestDto<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
