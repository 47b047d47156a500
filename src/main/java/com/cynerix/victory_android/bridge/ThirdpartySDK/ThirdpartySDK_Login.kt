/*
 * Extension functions on the companion of ThirdpartySDK.Login that report their answers through
 * callbacks. They check whether one-tap login is ready through JVerification pre-login, and they
 * run WeChat login, binding and install checks through WXApi.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK

import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.PreLoginListener
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.wxapi.WXApi
import com.tencent.mm.opensdk.constants.Build

/**
 * 一键登录是否可用：网络环境支持、极光已初始化，且预取号成功（7000）
 */
fun ThirdpartySDK.Login.Companion.isPrepareLogin(result: (Boolean) -> Unit) {
    // Both local checks run first, so an unsupported network or an uninitialised SDK answers false
    // at once without a pre-login round trip.
    if (!JVerificationInterface.checkVerifyEnable(MyApplication.appContext) || !JVerificationInterface.isInitSuccess()) {
        result.invoke(false)
        return
    }
    // The 5000 is the pre-login timeout in milliseconds, and the answer comes later in onResult.
    JVerificationInterface.preLogin(MyApplication.appContext, 5000, object : PreLoginListener {
        override fun onResult(code: Int, message: String?) {
            Log.d(SDKTAG, "预取号 [$code]message=$message")
            // Every other code, including a timeout or failure, reports false.
            result.invoke(code == 7000)
        }
    })
}

/**
 * 微信登录，授权结果（成功与否、code）由 WXEntryActivity 回调
 */
fun ThirdpartySDK.Login.Companion.WXLogin(result: (Boolean, String) -> Unit) {
    WXApi.wxLogin(result)
}

/**
 * 绑定微信，授权结果同登录
 */
fun ThirdpartySDK.Login.Companion.WXBinding(result: (Boolean, String) -> Unit) {
    WXApi.wxBinding(result)
}

/**
 * 是否安装了微信（微信 sdk 未注册时为 false）
 */
fun ThirdpartySDK.Login.Companion.isWXAppInstalled(result: (Boolean) -> Unit) {
    result.invoke(WXApi.wxapi?.isWXAppInstalled ?: false)
}

/**
 * 是否安装了微信，且其支持的 api 版本不低于本 sdk 所需的最低版本
 */
fun ThirdpartySDK.Login.Companion.isWXAppInstalledApiCk(result: (Boolean) -> Unit) {
    val api = WXApi.wxapi
    // A null api short-circuits to false before either installed-app property is read.
    result.invoke(api != null && api.isWXAppInstalled && api.wxAppSupportAPI >= Build.MIN_SDK_INT)
}
