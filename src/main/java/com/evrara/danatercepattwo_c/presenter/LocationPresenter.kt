/*
 * Reports a position with a type to location/update with no callback, no loading dialog and no
 * view to detach.
 */
package com.evrara.danatercepattwo_c.presenter

import android.content.Context
import com.evrara.danatercepattwo_c.model.location.LocationBean
import com.evrara.danatercepattwo_c.netseavice.ApiClient
import com.evrara.danatercepattwo_c.utils.NetworkUtils

/**
 * Sends location fixes to the server. Nothing is sent without a fix or without a network; the
 * answer is not shown to the user.
 */
class LocationPresenter(private val context: Context) {
    fun updateLocation(locationBean: LocationBean?, type: Int) {
        // The network is checked only here, before the post; a connection lost afterwards ends in
        // an error nobody receives.
        if (locationBean == null || !NetworkUtils.isNetworkAvailable(context)) {
            return
        }
        val params = mapOf(
            "latitude" to locationBean.latitude.toString(),
            "longitude" to locationBean.longitude.toString(),
            "type" to type.toString()
        )
        ApiClient.post("location/update", params, Any::class.java, null)
    }
}
