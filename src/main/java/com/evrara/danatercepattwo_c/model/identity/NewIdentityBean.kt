/*
 * Parsed by Gson from the notice request; a missing list keeps its empty default.
 */
package com.evrara.danatercepattwo_c.model.identity

/** The shooting notices: groups, each with a title and its steps. */
class NewIdentityBean {
    var notice_list: List<NoticeListBean> = ArrayList()

    class NoticeListBean {
        var notice_title: String? = null
        var notice_step: List<String> = ArrayList()
    }
}
