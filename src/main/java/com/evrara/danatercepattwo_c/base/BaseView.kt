/*
 * The calls every screen must accept from a presenter: loading on and off, and errors.
 */
package com.evrara.danatercepattwo_c.base

interface BaseView {
    fun showLoading()

    fun dismissLoading()

    fun onError(code: Int, msg: String?)
}
