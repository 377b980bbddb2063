/*
 * The screen side of the announcement request: it gets the parsed list, or null when the envelope
 * had no data.
 */
package com.evrara.danatercepattwo_c.contract

import com.evrara.danatercepattwo_c.base.BaseView
import com.evrara.danatercepattwo_c.model.login.AnnouncementBean

interface AnnouncementContract {
    interface View : BaseView {
        fun setAnnouncementData(announcementBean: AnnouncementBean?)
    }
}
