/*
 * Form posts and photo uploads share one OkHttpClient and one enqueue path: each builds a request,
 * enqueue parses the body into a RequestDto of the caller's data type on OkHttp's thread, then
 * posts the outcome to the main looper. The base url is read from resources on every call, so
 * App.context must be set first.
 */
package com.evrara.danatercepattwo_c.netseavice

import android.os.Handler
import android.os.Looper
import com.evrara.danatercepattwo_c.App
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.callback.ImageUploadCallback
import com.evrara.danatercepattwo_c.callback.ResponseCallback
import com.evrara.danatercepattwo_c.model.RequestDto
import com.evrara.danatercepattwo_c.utils.session.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

/**
 * Sends requests to the server at the base_url setting, with the signed-in customer's id on each,
 * and parses the answer envelope {"code":0,"msg":"...","data":...}. Every result is handed on on
 * the main thread (to no one when the callback is null): a failed connection, an HTTP error or a
 * non-zero code goes to onError(code, msg).
 */
object ApiClient {
    /**
     * One client for all calls, so its connection pool and threads are shared.
     */
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The path is appended as text to base_url; HttpUrl.get throws IllegalArgumentException when
     * the joined string is not a valid http or https url.
     */
    private fun url(path: String): HttpUrl.Builder =
        HttpUrl.get(App.context.getString(R.string.base_url) + path).newBuilder()

    /**
     * Read from the stored session on each request, so signing in or out takes effect on the next
     * call.
     */
    private fun customerId(): String = SessionManager.getCustomer()?.id ?: ""

    fun post(path: String, params: Map<String, String>, dataType: Type, callback: ResponseCallback?) {
        // customer_id is always the first field; a params key of the same name is added as a
        // second field, not replaced.
        val form = FormBody.Builder().add("customer_id", customerId())
        params.forEach { (key, value) -> form.add(key, value) }
        val request = Request.Builder().url(url(path).build()).post(form.build()).build()
        enqueue(request, dataType, { code, msg -> callback?.onError(code, msg) }) { dto, _, _ -> callback?.onSuccessData(dto) }
    }

    /** Sends the file's bytes as the body; customer_id and the query go in the url. */
    fun upload(path: String, query: Map<String, String>, file: File, callback: ImageUploadCallback) {
        val url = url(path).addQueryParameter("customer_id", customerId())
        query.forEach { (key, value) -> url.addQueryParameter(key, value) }
        val request = Request.Builder().url(url.build()).post(RequestBody.create(MediaType.get("image/jpeg"), file)).build()
        enqueue(request, String::class.java, callback::onError) { dto, call, response ->
            callback.onSuccess(dto.data as String? ?: "", call, response)
        }
    }

    private fun enqueue(
        request: Request,
        dataType: Type,
        onError: (Int, String) -> Unit,
        onSuccess: (RequestDto<*>, Call, Response) -> Unit
    ) {
        // Builds RequestDto<dataType>, so Gson parses data into that type; with
        // String::class.java, data is a String.
        val dtoType = TypeToken.getParameterized(RequestDto::class.java, dataType).type
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError(-1, e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body, malformed JSON or any parse error all end as null here.
                val dto: RequestDto<*>? = try {
                    response.body()?.string()?.let { gson.fromJson<RequestDto<*>>(it, dtoType) }
                } catch (e: Exception) {
                    null
                }
                mainHandler.post {
                    when {
                        // For example an unreadable body on a 500 gives onError(500, the HTTP
                        // reason phrase); a readable envelope is judged by its own code, even
                        // under an HTTP error status.
                        dto == null -> onError(response.code(), response.message())
                        dto.code != 0 -> onError(dto.code, dto.msg ?: "")
                        else -> onSuccess(dto, call, response)
                    }
                }
            }
        })
    }
}
