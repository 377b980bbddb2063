/*
 * Receives the answer to an upload; on success, data is the envelope's data string, or empty when
 * it was null.
 */
package com.evrara.danatercepattwo_c.callback

import okhttp3.Call
import okhttp3.Response

/** Result of an image upload, on the main thread. */
interface ImageUploadCallback {
    fun onError(code: Int, msg: String)

    fun onSuccess(data: String, call: Call, response: Response)

    fun onProgress(progress: Long, total: Long, speed: Float, time: Long)
}
