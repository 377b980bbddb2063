/*
 * Binds one notice step per row, with its group title above it when the step carries one.
 */
package com.evrara.danatercepattwo_c.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.model.identity.NoticeBean

/** A row hides its title when it has none, so only a group's first step shows the group title. */
class NoticeAdapter(context: Context, list: List<NoticeBean>, itemLayoutId: Int) :
    BaseListAdapter<NoticeBean>(context, list, itemLayoutId) {

    override fun bind(view: View, item: NoticeBean) {
        val title = view.findViewById<TextView>(R.id.notice_title_tv)
        title.text = item.notice_title
        // Visibility is set both ways because rows are reused: a row first bound to a titled step
        // would otherwise keep its title shown.
        title.visibility = if (item.notice_title == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.notice_step_tv).text = item.notice_step
    }
}
