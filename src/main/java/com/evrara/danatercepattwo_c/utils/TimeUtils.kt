/*
 * Timestamps as text at one-second resolution, in the device's time zone.
 */
package com.evrara.danatercepattwo_c.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun getCurrentTime(): String = SimpleDateFormat(PATTERN, Locale.US).format(Date())

    /** Seconds from start to end, both as getCurrentTime gives them. */
    fun getDuration(start: String, end: String): Long {
        val format = SimpleDateFormat(PATTERN, Locale.US)
        // Example: end 90 seconds after start gives 90; end before start gives a negative count.
        return (format.parse(end)!!.time - format.parse(start)!!.time) / 1000
    }
}
