/*
 * Stand-in for the sign-in screen, which is not part of these files: it only says so and signs
 * nobody in. A real sign-in writes the customer JSON {"id":..} under the "customer" preference
 * that SessionManager reads.
 */
package com.evrara.danatercepattwo_c.view.login

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.evrara.danatercepattwo_c.R

class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.login_stub) })
    }
}
