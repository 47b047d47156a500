package com.cynerix.victory_android.utils.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Asynchronous requests over one shared OkHttpClient; every BaseCallback answer is posted to the
 * main thread, so callbacks may touch views.
 */
class OkHttpHelper {

    companion object {
        private val client: OkHttpClient = OkHttpClient()
        private val mainHandler = Handler(Looper.getMainLooper())
        private val gson = Gson()
    }

    /**
     * GET with params as query parameters; the body goes to onSuccess as the callback's type.
     */
    fun get(url: String, params: Map<String, Any>?, callback: BaseCallback<*>) {
        request(buildRequest(url, HttpMethodType.GET, params), callback)
    }

    /**
     * POST with params as a form body; the body goes to onSuccess as the callback's type.
     */
    fun post(url: String, params: Map<String, Any>?, callback: BaseCallback<*>) {
        request(buildRequest(url, HttpMethodType.POST, params), callback)
    }

    /**
     * Downloads url into params["localPath"], reporting onProgress(total, current) as bytes are
     * written and then onSuccess with a DownLoadEntity(localPath, url).
     */
    fun downLoadFile(url: String, params: Map<String, Any>, callback: BaseCallback<*>) {
        // Without a localPath entry this becomes the text "null", used as a file path.
        val localPath = params["localPath"].toString()
        val request = buildRequest(url, HttpMethodType.DOWNLOAD_FILE, null)
        enqueue(request, callback) { response ->
            val body = response.body()!!
            // -1 when the server sends no length; onProgress then gets -1 as total.
            val total = body.contentLength()
            var current = 0L
            val file = File(localPath)
            file.parentFile?.mkdirs()
            body.byteStream().use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        current += n
                        // A val copy, so each posted progress call reports the count at its own
                        // moment, not a later value of current.
                        val written = current
                        mainHandler.post { callback.onProgress(response, total, written) }
                    }
                }
            }
            val entity = DownLoadEntity(localPath, url)
            // Posted after both streams are closed, so onSuccess sees the complete file.
            mainHandler.post { callback.onSuccess(response, entity) }
        }
    }

    private fun buildRequest(url: String, type: HttpMethodType, params: Map<String, Any>?): Request {
        val builder = Request.Builder()
        if (type == HttpMethodType.POST) {
            val form = FormBody.Builder()
            params?.forEach { (key, value) -> form.add(key, value.toString()) }
            builder.url(url).post(form.build())
        } else {
            // HttpUrl.get throws IllegalArgumentException on a malformed URL, straight to the
            // caller, before anything is sent.
            val httpUrl = HttpUrl.get(url).newBuilder()
            params?.forEach { (key, value) -> httpUrl.addQueryParameter(key, value.toString()) }
            builder.url(httpUrl.build()).get()
        }
        return builder.build()
    }

    private fun request(request: Request, callback: BaseCallback<*>) {
        enqueue(request, callback) { response ->
            val text = response.body()!!.string()
            val result: Any? = if (callback.type == String::class.java) text
                    else gson.fromJson<Any>(text, callback.type)
            if (result == null) {
                // Gson returns null for an empty body; that is reported through onError.
                callbackError(callback, response, JsonParseException("empty body"))
            } else {
                mainHandler.post { callback.onSuccess(response, result) }
            }
        }
    }

    /**
     * Sends request: a failure goes to onFailure and a non-2xx answer to onError; otherwise onResponse is
     * posted and read runs on the answer, an IOException or JsonParseException from it going to onError.
     */
    private fun enqueue(request: Request, callback: BaseCallback<*>, read: (Response) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // There is no response on a transport failure, so onFailure gets the request
                // instead.
                mainHandler.post { callback.onFailure(request, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Posted callbacks can run after use has closed the response, so they should read
                // only its code and headers.
                response.use {
                    if (!response.isSuccessful) {
                        callbackError(callback, response, IOException("HTTP " + response.code()))
                        return
                    }
                    // Posted before the body is read, so onResponse always comes before onSuccess
                    // or onError on the same looper.
                    mainHandler.post { callback.onResponse(response) }
                    try {
                        read(response)
                    } catch (e: IOException) {
                        callbackError(callback, response, e)
                    } catch (e: JsonParseException) {
                        callbackError(callback, response, e)
                    }
                }
            }
        })
    }

    private fun callbackError(callback: BaseCallback<*>, response: Response, e: Exception) {
        mainHandler.post { callback.onError(response, response.code(), e) }
    }
}
