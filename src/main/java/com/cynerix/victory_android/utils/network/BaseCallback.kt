package com.cynerix.victory_android.utils.network

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun ReturnData.Companion.returnSuccessJson(data: Any?): String {
    val returnData = ReturnData<Any?>()
    returnData.data = data
    returnData.message = "success"
    // Only the success path registers UriSerializer, so Uri values inside data serialize through
    // it; returnFailJson uses a plain Gson.
    return GsonBuilder().registerTypeAdapter(Uri::class.java, UriSerializer()).create().toJson(returnData)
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
