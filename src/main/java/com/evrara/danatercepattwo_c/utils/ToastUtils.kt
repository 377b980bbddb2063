/*
 * Shows short toasts through the application context, so it works without a screen.
 */
package com.evrara.danatercepattwo_c.utils

import android.widget.Toast
import com.evrara.danatercepattwo_c.App

/** One toast at a time: a new message replaces the one showing. An empty message shows nothing. */
object ToastUtils {
    private var toast: Toast? = null

    fun show(msg: String?) {
        if (msg.isNullOrEmpty()) {
            return
        }
        // Cancels the held toast first, so rapid messages do not queue up behind it.
        toast?.cancel()
        toast = Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).apply { show() }
    }

    fun showToast(msg: String?) {
        show(msg)
    }
}
