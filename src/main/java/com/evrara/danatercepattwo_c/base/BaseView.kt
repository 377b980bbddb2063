package com.evrara.danatercepattwo_c.base

/**
 * What every screen shows for a server request: the loading dialog, and the error with its code.
 */
interface BaseView {
    fun showLoading()

    fun dismissLoading()

    fun onError(code: Int, msg: String?)
}
