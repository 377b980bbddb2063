/*
 * Wraps one untitled Dialog; every method after creatDialog acts on it, and before it each one
 * does nothing.
 */
package com.evrara.danatercepattwo_c.custom.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window

/** A dialog showing one layout; creatDialog must come before the other calls. */
class DialogView {
    private var dialog: Dialog? = null

    fun creatDialog(context: Context, layoutId: Int, cancelable: Boolean) {
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layoutId)
            setCancelable(cancelable)
        }
    }

    /**
     * Looks the id up in the dialog's content, so it is null before creatDialog or when the layout
     * lacks that id.
     */
    fun getView(id: Int): View? = dialog?.findViewById(id)

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
