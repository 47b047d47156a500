/*
 * Holds one IWXAPI handle, built by register or register_str, which must run before login,
 * binding, pay or share; until then those methods return without ever calling result. Each request
 * method checks that the WeChat client is installed. If it is not, the method shows a toast and
 * calls result with false. Otherwise it sends the request and keeps result in one of three public
 * callback fields. Login and binding share wxAuthCallBack and differ only in request state, and
 * both share kinds use wxShareCallBack, so a newer request replaces the older callback.
 */
package com.cynerix.victory_android.wxapi

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.cynerix.victory_android.R
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.ThirdpartySDK.SDKTAG
import com.cynerix.victory_android.utils.tool.Constants
import com.cynerix.victory_android.utils.tool.toastShow
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.internal.LinkedTreeMap
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.FileInputStream

object WXApi {

    private val TAG = "WXApi"

    /**
     * Only the two register methods assign this, and each call replaces the previous handle.
     */
    var wxapi: IWXAPI? = null
        private set

    // 授权回调
    var wxAuthCallBack: ((Boolean, String) -> Unit)? = null
    //支付回调
    var wxPayCallBack: ((Boolean) -> Unit)? = null
    // 分享状态回调
    var wxShareCallBack: ((Boolean) -> Unit)? = null

    fun register(c: Context) {
        Log.d(TAG, "微信sdk注册")
        wxapi = WXAPIFactory.createWXAPI(c, Constants.WX_App_ID)
        wxapi?.registerApp(Constants.WX_App_ID)
    }

    fun register_str(c: Context, app_ID:String) {
        Log.d(TAG, "微信sdk注册")
        // An empty app_ID falls back to the app ID in Constants.
        val app_id = if (TextUtils.isEmpty(app_ID)){
            Constants.WX_App_ID
        }else{
            app_ID
        }
        wxapi = WXAPIFactory.createWXAPI(c, app_id)
        wxapi?.registerApp(app_id)
    }


    // 使用微信登录
    fun wxLogin(result: (Boolean, String) -> Unit){
        Log.d(TAG,"发起微信登录--> $wxapi")
        // With no handle the method returns before the callback is stored, and result is never
        // called.
        if (wxapi == null){
            return
        }
        if (!wxapi!!.isWXAppInstalled) {
            ThreadUtils.runOnUiThread(Runnable {
                toastShow("您的设备未安装微信客户端")
            })
            // Called on the caller's thread right away, while the toast is posted to the UI
            // thread.
            result(false, "")
        } else {
            val req = SendAuth.Req()
            req.scope = Constants.WX_REQ_SCOPE
            // The Auth state, versus Bind in wxBinding, is all that tells a login reply from a
            // binding reply.
            req.state = Constants.WX_REQ_STATE_Auth
            wxapi?.sendReq(req)
        }
        // Without the client, result has already been told false; a null wxapi leaves the old
        // callback in place.
        wxAuthCallBack = result
    }

    /**
     * Same flow as wxLogin but with the Bind state; its result also goes into wxAuthCallBack.
     */
    fun wxBinding(result: (Boolean, String) -> Unit){
        Log.d(SDKTAG,"发起绑定")
        if (wxapi == null){
            return
        }
        if (!wxapi!!.isWXAppInstalled) {
            ThreadUtils.runOnUiThread(Runnable {
                toastShow("您的设备未安装微信客户端")
            })
            result(false, "")
        } else {
            val req = SendAuth.Req()
            req.scope = Constants.WX_REQ_SCOPE
            req.state = Constants.WX_REQ_STATE_Bind
            wxapi?.sendReq(req)
        }
        wxAuthCallBack = result
    }

    fun wxPay(payParame: LinkedTreeMap<String,String>, result: (Boolean) -> Unit) {

        // These casts run before the handle check, so a missing key throws even when nothing is
        // registered; package and sign are not cast and may pass through as null.
        val appid = payParame["appid"] as String
        val partnerid = payParame["partnerid"] as String
        val prepayid = payParame["prepayid"] as String
        val nonceStr = payParame["noncestr"] as String
        val timestamp = payParame["timestamp"] as String
        val packageValue = payParame["package"]
        val sign = payParame["sign"]

        val payReq = PayReq()
        payReq.appId = appid
        payReq.partnerId = partnerid
        payReq.prepayId = prepayid
        payReq.nonceStr = nonceStr
        payReq.timeStamp = timestamp
        payReq.packageValue = packageValue
        payReq.sign = sign

        if (wxapi == null){
            return
        }
        if (!wxapi!!.isWXAppInstalled) {
            ThreadUtils.runOnUiThread(Runnable {
                toastShow("您的设备未安装微信客户端")
            })
            result(false)
            return
        }
        wxapi?.sendReq(payReq)
        // The pay callback is stored only after a request is sent; with no client result is told
        // false, and with no wxapi the old callback stays and result is never called.
        wxPayCallBack = result
    }

    fun wxShareApp(url:String,thumb:String,title: String,desc: String,type:Int,result: (Boolean) -> Unit) {

        val webpage = WXWebpageObject()
        webpage.webpageUrl = url

        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = desc
        // The thumbnail always comes from the launcher icon and is decoded again on every call.
        val thumbs = BitmapFactory.decodeResource(MyApplication.appContext.resources, R.mipmap.ic_launcher)
        msg.thumbData = ConvertUtils.bitmap2Bytes(thumbs)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        // type is passed to the SDK unchanged as the share scene.
        req.scene = type

        if (wxapi == null){
            return
        }
        if (!wxapi!!.isWXAppInstalled) {
            ThreadUtils.runOnUiThread(Runnable {
                toastShow("您的设备未安装微信客户端")
            })
            result(false)
            return
        }
        wxapi?.sendReq(req)

        wxShareCallBack = result
    }

    fun wxSharePictrueContent(thumb:String,type:Int,result: (Boolean) -> Unit){
        // The file is read before the handle check, so a missing path throws even when
        // unregistered; use closes the stream afterward.
        val bmp = FileInputStream(thumb).use { BitmapFactory.decodeStream(it) }
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = type
        if (wxapi == null){
            return
        }
        if (!wxapi!!.isWXAppInstalled) {
            ThreadUtils.runOnUiThread(Runnable {
                toastShow("您的设备未安装微信客户端")
            })
            result(false)
            return
        }
        wxapi?.sendReq(req)
        wxShareCallBack = result
    }

    private fun buildTransaction(type: String?): String {
        // Adds the current time in milliseconds to the type prefix, so "img" at 1234 ms gives
        // "img1234"; a null type gives the digits alone.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
