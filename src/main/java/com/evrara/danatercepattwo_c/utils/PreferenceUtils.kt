/*
 * Wraps one private SharedPreferences file shared by the session and the screens' flags.
 */
package com.evrara.danatercepattwo_c.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences. A value is stored and read by its type: Boolean, else String. get returns
 * the default when the key is unset.
 */
object PreferenceUtils {
    private const val FILE_NAME = "config"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        // Any non-Boolean is stored as its toString, so an Int 5 comes back as the String "5".
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }

    fun get(context: Context, key: String, default: Any): Any {
        val prefs = prefs(context)
        // A key must be read with a default of the kind it was stored as; a Boolean default on a
        // String value throws ClassCastException.
        return if (default is Boolean) prefs.getBoolean(key, default) else prefs.getString(key, default.toString()) ?: default
    }
}
