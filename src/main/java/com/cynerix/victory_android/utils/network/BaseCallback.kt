package com.cynerix.victory_android.utils.network

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Answers of one OkHttpHelper request, all delivered on the main thread:
 * onFailure when no response arrives, onResponse for a response with a 2xx code, then onSuccess
 * with the parsed body (or DownLoadEntity for a download, with onProgress while it is written),
 * and onError for any other code or a body that can't be read or parsed.
 */
open class BaseCallback<T> {

    /**
     * The T a subclass names: the body is parsed into it by Gson, String keeps the raw text.
     */
    val type: Type = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            ?: String::class.java

    open fun onFailure(request: Request, e: IOException) {
    }

    open fun onResponse(response: Response) {
    }

    open fun onSuccess(response: Response, t: Any) {
    }

    open fun onError(response: Response, code: Int, e: Exception) {
    }

    open fun onProgress(response: Response, total: Long, current: Long) {
    }
}

fun ReturnData.Companion.returnSuccessJson(data: Any?): String {
    val returnData = ReturnData<Any?>()
    returnData.data = data
    returnData.message = "success"
    // Only the success path registers UriSerializer, so Uri values inside data serialize through
    // it; returnFailJson uses a plain Gson.
    return GsonBuilder().registerTypeHierarchyAdapter(Uri::class.java, UriSerializer()).create().toJson(returnData)
}

/**
 * Null data is left out of the JSON, since Gson skips null fields by default.
 */
fun ReturnData.Companion.returnFailJson(code: Int, msg: String, data: Any? = null): String {
    val returnData = ReturnData<Any>()
    returnData.code = code
    returnData.message = msg
    returnData.data = data
    return Gson().toJson(returnData)
}

fun ReturnData.Companion.returnMessageSuccessJson(messageId: Any,
                                                  progress: Int? = null,
                                                  uid: String? = null): String {
    val returnData = ReturnData<Any>()
    // Null progress or uid are never put in the map, so absent keys mean no value.
    val map: HashMap<String, Any?> = hashMapOf()
    map["result"] = messageId
    if (progress != null) {
        map["progress"] = progress
    }
    if (uid != null) {
        map["uid"] = uid
    }
    returnData.data = map
    return Gson().toJson(returnData)
}
