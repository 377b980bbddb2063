/*
 * A process-wide helper: getInstance always returns the same object, so its one system listener
 * and the latest listener set are shared by every caller.
 */
package com.evrara.danatercepattwo_c.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.evrara.danatercepattwo_c.App
import com.evrara.danatercepattwo_c.model.location.LocationBean

/**
 * Coarse location from the network provider. prepare stops the updates of an earlier start, and
 * start hands each fix on to the listener as a LocationBean. Needs ACCESS_COARSE_LOCATION.
 */
class LocationHelper private constructor() {
    private var locationManager: LocationManager? = null
    private var listener: LocationListener? = null

    /**
     * One fixed listener object, so removeUpdates in prepare can find what start registered.
     */
    private val systemListener = object : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {
            listener?.onLocation(LocationBean(location.latitude, location.longitude))
        }
    }

    fun prepare(): LocationHelper {
        locationManager = App.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Calling prepare then start again therefore never leaves two registrations.
        locationManager?.removeUpdates(systemListener)
        return this
    }

    fun setLocationListener(listener: LocationListener): LocationHelper {
        // Replaces the earlier listener; fixes then go only to the new one.
        this.listener = listener
        return this
    }

    @SuppressLint("MissingPermission")
    fun start() {
        // Minimum time 0 and distance 0: every fix the provider gives is handed on, on the main
        // thread.
        locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, systemListener, Looper.getMainLooper())
    }

    fun interface LocationListener {
        fun onLocation(locationBean: LocationBean?)
    }

    companion object {
        private val helper = LocationHelper()

        fun getInstance(): LocationHelper = helper
    }
}
