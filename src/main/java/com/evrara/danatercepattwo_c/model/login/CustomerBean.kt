/*
 * Only the id is read, and it is sent as customer_id with every request.
 */
package com.evrara.danatercepattwo_c.model.login

/** The signed-in customer, kept by SessionManager as JSON {"id":..}. */
class CustomerBean {
    var id: String? = null
}
