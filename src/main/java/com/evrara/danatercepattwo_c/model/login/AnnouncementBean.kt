/*
 * Parsed by Gson from the announcement request; list is null when the answer has none.
 */
package com.evrara.danatercepattwo_c.model.login

class AnnouncementBean {
    var list: List<ListBean>? = null

    class ListBean {
        var title: String? = null
        var content: String? = null
        var time: String? = null
    }
}
