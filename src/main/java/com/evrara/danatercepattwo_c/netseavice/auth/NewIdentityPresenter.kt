/*
 * Drives the identity screen's requests: the notice list and the submit go through request, which
 * handles the loading dialog and view errors, while uploads and page timing go straight to
 * ApiClient with the caller's own callbacks.
 */
package com.evrara.danatercepattwo_c.netseavice.auth

import com.evrara.danatercepattwo_c.base.BasePresenter
import com.evrara.danatercepattwo_c.callback.ImageUploadCallback
import com.evrara.danatercepattwo_c.callback.ResponseCallback
import com.evrara.danatercepattwo_c.contract.NewIdentityContract
import com.evrara.danatercepattwo_c.model.identity.NewIdentityBean
import com.evrara.danatercepattwo_c.netseavice.ApiClient
import okhttp3.Call
import okhttp3.Response
import java.io.File

class NewIdentityPresenter : BasePresenter<NewIdentityContract.NewIdentityView>() {
    fun fetchData() {
        request("identity/notice", emptyMap(), NewIdentityBean::class.java) {
            setShootingNoticeData(it as NewIdentityBean?)
        }
    }

    /**
     * Uploads one photo: type 1 is the ID card front, 2 the face. Results reach the screen only
     * while it is attached.
     */
    fun uploadImage(type: Int, file: File, callback: ImageUploadCallback) {
        // Delegates the whole callback but passes onError and onSuccess on only while a view is
        // attached; onProgress goes through as is.
        ApiClient.upload("identity/upload", mapOf("type" to type.toString()), file, object : ImageUploadCallback by callback {
            override fun onError(code: Int, msg: String) {
                if (view != null) callback.onError(code, msg)
            }

            override fun onSuccess(data: String, call: Call, response: Response) {
                if (view != null) callback.onSuccess(data, call, response)
            }
        })
    }

    /** Submits the identity form; the server checks that both photos are stored. */
    fun submitForm() {
        // Any::class.java because the answer's data is not used; only a zero code matters.
        request("identity/submit", emptyMap(), Any::class.java) { submitSuccess() }
    }

    /**
     * Reports the page timing, in seconds: the longest front and face capture and the whole visit.
     */
    fun submitNewIdentity(frontDuration: Long, faceDuration: Long, duration: Long, callback: ResponseCallback) {
        val params = mapOf(
            "idcardfront_duration" to frontDuration.toString(),
            "handidcard_duration" to faceDuration.toString(),
            "duration" to duration.toString()
        )
        // Not through request: no loading dialog, and the result reaches callback even after
        // detachView.
        ApiClient.post("identity/page_time", params, Any::class.java, callback)
    }
}
