/*
 * Latitude and longitude in degrees, as read from an android Location fix.
 */
package com.evrara.danatercepattwo_c.model.location

class LocationBean(var latitude: Double, var longitude: Double)
