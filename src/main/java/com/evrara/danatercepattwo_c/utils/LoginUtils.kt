/*
 * Opens the sign-in screen from any Context.
 */
package com.evrara.danatercepattwo_c.utils

import android.content.Context
import android.content.Intent
import com.evrara.danatercepattwo_c.view.login.LoginActivity

object LoginUtils {
    fun gotoLogin(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java))
    }
}
