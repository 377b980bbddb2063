/*
 * The identity screen's side: it gets the shooting notices, or null, and is told when the form
 * submit succeeds.
 */
package com.evrara.danatercepattwo_c.contract

import com.evrara.danatercepattwo_c.base.BaseView
import com.evrara.danatercepattwo_c.model.identity.NewIdentityBean

interface NewIdentityContract {
    interface NewIdentityView : BaseView {
        fun setShootingNoticeData(newIdentityBean: NewIdentityBean?)

        fun submitSuccess()
    }
}
