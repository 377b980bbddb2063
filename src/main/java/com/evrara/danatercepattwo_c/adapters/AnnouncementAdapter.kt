/*
 * Fills each announcement row with the item's title, content and time, inside the shared list
 * adapter's binding.
 */
package com.evrara.danatercepattwo_c.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.model.login.AnnouncementBean

class AnnouncementAdapter(context: Context, list: List<AnnouncementBean.ListBean>, itemLayoutId: Int) :
    BaseListAdapter<AnnouncementBean.ListBean>(context, list, itemLayoutId) {

    override fun bind(view: View, item: AnnouncementBean.ListBean) {
        // A null field sets null text, which a TextView shows as empty, so a reused row never
        // keeps another item's text.
        view.findViewById<TextView>(R.id.announcement_title_tv).text = item.title
        view.findViewById<TextView>(R.id.announcement_content_tv).text = item.content
        view.findViewById<TextView>(R.id.announcement_time_tv).text = item.time
    }
}
