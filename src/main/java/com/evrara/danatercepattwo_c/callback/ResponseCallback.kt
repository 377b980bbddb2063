/*
 * Receiver for ApiClient.post; dto.data has the type the caller asked post to parse.
 */
package com.evrara.danatercepattwo_c.callback

import com.evrara.danatercepattwo_c.model.RequestDto

/**
 * Result of a form post, on the main thread: the parsed envelope when its code is 0, else the
 * code and message (the server's, or the HTTP or connection failure's).
 */
interface ResponseCallback {
    fun onSuccessData(dto: RequestDto<*>)

    fun onError(code: Int, msg: String)
}
