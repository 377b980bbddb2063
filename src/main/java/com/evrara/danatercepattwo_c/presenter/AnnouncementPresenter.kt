/*
 * Fetches the announcement list and hands the parsed bean to the attached view.
 */
package com.evrara.danatercepattwo_c.presenter

import com.evrara.danatercepattwo_c.base.BasePresenter
import com.evrara.danatercepattwo_c.contract.AnnouncementContract
import com.evrara.danatercepattwo_c.model.login.AnnouncementBean

class AnnouncementPresenter : BasePresenter<AnnouncementContract.View>() {
    fun getAnnouncement(reLoanId: String?) {
        // A null reLoanId is sent as an empty re_loan field.
        request("announcement/list", mapOf("re_loan" to (reLoanId ?: "")), AnnouncementBean::class.java) {
            setAnnouncementData(it as AnnouncementBean?)
        }
    }
}
