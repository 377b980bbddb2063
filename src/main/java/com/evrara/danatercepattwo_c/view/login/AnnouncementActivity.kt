/*
 * Shows a list of announcements that a presenter loads for a re-loan id taken from the launching
 * intent. The activity registers itself as the presenter's view in initView and unregisters in
 * onDestroy. The presenter reports back through showLoading, dismissLoading, onError and
 * setAnnouncementData, and only the last of these changes the list on screen.
 */
package com.evrara.danatercepattwo_c.view.login

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.adapters.AnnouncementAdapter
import com.evrara.danatercepattwo_c.contract.AnnouncementContract
import com.evrara.danatercepattwo_c.base.BaseActivity
import com.evrara.danatercepattwo_c.presenter.AnnouncementPresenter
import com.evrara.danatercepattwo_c.model.login.AnnouncementBean
import com.evrara.danatercepattwo_c.utils.ToastUtils

class AnnouncementActivity : BaseActivity(), AnnouncementContract.View {


    /**
     * Created on first access, which happens in initView when the activity attaches itself as the
     * view.
     */
    private val announcementPresenter by lazy {
        AnnouncementPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private val announcementList = ArrayList<AnnouncementBean.ListBean>()

    /**
     * The adapter starts with the empty announcementList, and later results reach it through
     * setData.
     */
    private val announcementAdapter by lazy {
        AnnouncementAdapter(this, announcementList, R.layout.announcement_item_view)
    }

    override fun getLayout(): Int {
        return R.layout.activity_announcement;
    }

    override fun initView() {
        // Attaching here, before initData sends the request, lets the presenter's callbacks reach
        // this activity.
        announcementPresenter.attachView(this)
        findViewById<RecyclerView>(R.id.announcement_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.announcement_rv).adapter = announcementAdapter
    }

    override fun initData() {
        // Without a "bundle" extra no request is made and the list stays empty.
        val bundle = intent.getBundleExtra("bundle")
        if (null != bundle) {
            // A missing "re_loan" key gives an empty string, and that empty string is still passed
            // to the presenter.
            val reLoanId = bundle.getString("re_loan", "")
            announcementPresenter.getAnnouncement(reLoanId)
        }
    }

    override fun loadData() {
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }

    }

    override fun showLoading() {
        showLoding()
    }

    override fun dismissLoading() {
        dismissLoding()
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.showToast(msg)
    }

    /**
     * Null data, a null list or an empty list all leave the current rows as they are, so an empty
     * response never clears items already shown.
     */
    override fun setAnnouncementData(announcementBean: AnnouncementBean?) {
        if (null != announcementBean) {
            val list = announcementBean.list
            if (list != null) {
                if (list.size > 0) {
                    announcementAdapter.setData(list)
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the attachView call in initView.
        announcementPresenter.detachView()
    }



}
