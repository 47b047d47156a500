/*
 * Uploads local files to a fixed OSS bucket and reports their public URLs through one callback
 * after every upload has ended. upload stores the caller's credential map in OSS_Config.parame,
 * where AliYunAuthCredentialsProvider reads it. It then starts one asynchronous put per file
 * through a client that is built on first use and then kept. Each completion writes a URL, or an
 * empty string on failure, into the caller's own list at the index the request carries. An atomic
 * counter fires the result when it reaches the list size.
 */
package com.cynerix.victory_android.utils.aliyun

import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.cynerix.victory_android.utils.extension.dateString
import com.cynerix.victory_android.utils.tool.DeviceUtil
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

object AliYunHelper {
    object OSS_Config {
        // Both read the cached settings "oss.endpoint" and "oss.callback.url" (like host.url), so a run can
        // point them at another server; the defaults are the public addresses.
        val OSS_ENDPOINT: String get() = CacheDiskStaticUtils.getString("oss.endpoint", "https://oss-cn-shanghai.aliyuncs.com/") // 外网地址
        public val OSS_CALLBACK_URL: String get() = CacheDiskStaticUtils.getString("oss.callback.url", "http://oss-files.example/")//回调地址

        var parame = hashMapOf<String, String>()
        val BUCKET_NAME: String = "dldoss"
    }

    /**
     * The endpoint is read once, when the client is built, so later changes to oss.endpoint do not
     * reach this instance.
     */
    private var oss: OSS? = null
    private val TAG = "AliYunHelper"
    private fun oss(): OSS {
        oss?.let {
            return it
        }

        val credentialProvider = AliYunAuthCredentialsProvider()
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000
            socketTimeout = 15 * 1000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }
        val oss = OSSClient(DeviceUtil.getTopActivity().applicationContext, OSS_Config.OSS_ENDPOINT, credentialProvider, conf)
        this.oss = oss
        return oss
    }

    fun uploadPhoto(localPhotos: ArrayList<String>, config: HashMap<String, String>, result: ((ArrayList<String>) -> Unit)) {
        upload(localPhotos, config, "img","jpg", result)
    }

    fun uploadAudioFile(file: String, config: HashMap<String, String>, result: ((String) -> Unit)) {
        upload(arrayListOf(file), config, "audio","mp3"){
            // This batch has one file, so first() is its URL, or an empty string if the upload
            // failed.
            result(it.first())
        }
    }

    private fun upload(files: ArrayList<String>, config: HashMap<String, String>, folderName: String, type: String, result: ((ArrayList<String>) -> Unit)) {
        // This replaces the credentials for every later token request, including those from
        // batches still in flight.
        OSS_Config.parame = config
        // config carries the STS credentials, so only its keys are logged
        Log.d(TAG, "${config.keys}")
        // the uploads finish on the OSS client's threads, so the count is atomic
        val completedCount = AtomicInteger()
        // An empty list starts no uploads, so result is never invoked.
        files.forEachIndexed { index, file ->
            val n = { ((Math.random() * 9 + 1) * 10000).toInt() }
            val key = "victory/${folderName}/" + Date().dateString("yyyyMMdd") + "/" + Date().dateString("yyMMddhhmmss") + n.invoke() + n.invoke() + ".$type"
            val put = PutObjectRequest(OSS_Config.BUCKET_NAME, key, file)
            put.callbackParam = HashMap()
            // The index travels with the request, so each callback can find its slot whatever
            // order uploads finish in.
            put.callbackParam["index"] = "$index"
            oss().asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result1: PutObjectResult?) {
                    val index = request!!.callbackParam["index"]?.toInt() ?: 0
                    // The public URL is the callback base followed by the object key built for
                    // this file.
                    val url = "${OSS_Config.OSS_CALLBACK_URL}$key"
                    files[index] = url
                    // Only the completion that brings the count to files.size invokes result, so a
                    // batch reports once even when uploads finish in any order.
                    if (completedCount.incrementAndGet() == files.size) {
                        Log.d(TAG, "------------->>>>>>>${files}")
                        result.invoke(files)
                    }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    Log.d(TAG, "------------->>>>>>>错误信息-->${request},, ${serviceException}")
                    // A failed file leaves an empty URL in its slot and still counts, so the caller
                    // hears once every upload has ended.
                    files[request!!.callbackParam["index"]?.toInt() ?: 0] = ""
                    if (completedCount.incrementAndGet() == files.size) {
                        result.invoke(files)
                    }
                }
            })
        }
    }
}
