/*
 * Base screen that runs the set-up steps on create and offers a shared loading dialog, toasts and
 * a permission check.
 */
package com.evrara.danatercepattwo_c.base

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.widget.ProgressBar
import com.evrara.danatercepattwo_c.utils.ToastUtils

/**
 * Sets the layout from getLayout(), then calls initView, initData, setListener and loadData, in
 * that order.
 */
abstract class BaseActivity : FragmentActivity() {
    /**
     * Built on first use, holding only a ProgressBar; not cancelable, so Back does not close it
     * and only dismissLoding does.
     */
    private val loadingDialog by lazy {
        Dialog(this).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        initView()
        initData()
        setListener()
        loadData()
    }

    abstract fun getLayout(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun setListener()

    abstract fun loadData()

    fun showLoding() {
        // Skipped once the screen is finishing, so no dialog is put up on a closing window.
        if (!isFinishing) {
            loadingDialog.show()
        }
    }

    fun dismissLoding() {
        loadingDialog.dismiss()
    }

    fun toastShort(msg: String?) {
        ToastUtils.show(msg)
    }

    /** Tells the user that a permission was refused for good and must be allowed in Settings. */
    fun showPermission(msg: String?) {
        ToastUtils.show(msg)
    }

    fun lacksPermissions(vararg permissions: String): Boolean {
        // True when any one of them is not granted; with no permissions given it is false.
        return permissions.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    }
}
