/*
 * Stores the application context at process start, for code that has no Context of its own.
 */
package com.evrara.danatercepattwo_c

import android.app.Application
import android.content.Context

/** Holds the application context for the utils objects, the presenters and the network helper. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        lateinit var context: Context
    }
}
