/*
 * Reads and clears the signed-in customer through PreferenceUtils; nothing is cached, so each call
 * parses the stored JSON again.
 */
package com.evrara.danatercepattwo_c.utils.session

import com.evrara.danatercepattwo_c.App
import com.evrara.danatercepattwo_c.model.login.CustomerBean
import com.evrara.danatercepattwo_c.utils.PreferenceUtils
import com.google.gson.Gson

/**
 * The session is the signed-in customer's JSON {"id":..}, written by sign-in under the "customer"
 * preference.
 */
object SessionManager {
    private const val KEY_CUSTOMER = "customer"

    fun getCustomer(): CustomerBean? {
        val json = PreferenceUtils.get(App.context, KEY_CUSTOMER, "") as String
        // An empty string, as clear writes, means signed out.
        return if (json.isEmpty()) null else Gson().fromJson(json, CustomerBean::class.java)
    }

    fun isLogin(): Boolean = getCustomer() != null

    fun clear() {
        PreferenceUtils.put(App.context, KEY_CUSTOMER, "")
    }
}
