/*
 * Base presenter that holds its view while attached and wraps ApiClient.post, so screens only
 * handle the parsed data.
 */
package com.evrara.danatercepattwo_c.base

import com.evrara.danatercepattwo_c.callback.ResponseCallback
import com.evrara.danatercepattwo_c.model.RequestDto
import com.evrara.danatercepattwo_c.netseavice.ApiClient
import java.lang.reflect.Type

/**
 * Results reach the view on the main thread, and only while it is attached (attachView in
 * initView, detachView in onDestroy).
 */
open class BasePresenter<V : BaseView> {
    /**
     * Null while detached; each callback reads it when the answer arrives, so a late answer after
     * detachView does nothing at all.
     */
    protected var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /**
     * Posts a form with the loading dialog shown; onData gets the envelope's data, errors go to
     * the view's onError.
     */
    protected fun request(path: String, params: Map<String, String>, dataType: Type, onData: V.(Any?) -> Unit) {
        view?.showLoading()
        // dataType decides what dto.data is: with NewIdentityBean::class.java it arrives as a
        // NewIdentityBean, which onData then casts.
        ApiClient.post(path, params, dataType, object : ResponseCallback {
            override fun onSuccessData(dto: RequestDto<*>) {
                view?.run {
                    dismissLoading()
                    onData(dto.data)
                }
            }

            override fun onError(code: Int, msg: String) {
                view?.run {
                    dismissLoading()
                    onError(code, msg)
                }
            }
        })
    }
}
