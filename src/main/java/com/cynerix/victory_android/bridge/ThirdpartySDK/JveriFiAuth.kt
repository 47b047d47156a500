/*
 * Drives the verification SDK's one-tap login. initJG starts the SDK with a 5000 ms timeout,
 * reports the outcome to its caller and, on code 8000, fires one pre-login. JVerifyLoginAuth
 * checks network support and init state, applies the custom UI, listens to auth-page events, then
 * calls loginAuth and reports a token plus code string. The two top-level nullable strings act as
 * in-flight guards: null lets a request start, "" blocks it, and each callback sets its flag back
 * to null.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK

import android.util.Log

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jiguang.verifysdk.api.VerifyListener

import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.Tools.Tools
import com.cynerix.victory_android.bridge.Tools.setLoginAgreeKey
import com.cynerix.victory_android.utils.tool.ApkUtil
import com.cynerix.victory_android.utils.tool.ThemeDefaultConfig
import com.cynerix.victory_android.utils.tool.toastShow

var TAG = "MyApp"
var isPreRelust: String? = null //解决可能会多次点击发多次请求
var isRelust: String? = null //解决可能会多次点击多次loginauth

/**
 * 极光认证初始化
 */
fun Tools.System.Companion.initJG(result: (Boolean) -> Unit) {
    val preLogin = {

        Log.d("${TAG}登录返回", "发起回调")
        if (isPreRelust == null) {
            Log.d("${TAG}登录返回", "发起成功")
            JVerificationInterface.preLogin(MyApplication.appContext, 5000, object : PreLoginListener {
                override fun onResult(code: Int, message: String?) {
                    if (code == 7000) {
                        Log.d("极光", "极光预取号成功")
                    }
                    // The cache is cleared on every result, successful (7000) or not.
                    JVerificationInterface.clearPreLoginCache()
                    // The request is over: a later initJG pre-logins again.
                    isPreRelust = null
                    Log.d(TAG, "[$code]message=$message")
                }
            })
        } else {
            Log.d("${TAG}登录返回", "发起失败")
        }
        isPreRelust = ""
    }
    JVerificationInterface.setDebugMode(true)
    // result is invoked before preLogin runs, so the caller learns of a successful init without
    // waiting for the pre-login.
    JVerificationInterface.init(MyApplication.appContext, 5000, object : RequestCallback<String> {
        override fun onResult(code: Int, message: String?) {
            Log.d("极光", "极光初始化$code")
            if (code == 8000) {
                Log.d("极光", "极光初始化成功")
                result.invoke(true)
                preLogin()
            } else {
                result.invoke(false)
                if (MyApplication.iSdebugVersion)Log.d("TAG", "极光日志 初始化, $code: $message")
            }
        }
    })



}

/**
 * 极光认证
 */
fun ThirdpartySDK.Login.Companion.JVerifyLoginAuth(result: (String, String) -> Unit) {
    // If either check fails, a toast is shown and result is never invoked, so callers get no
    // callback in that case.
    val isLoginAvilable = JVerificationInterface.checkVerifyEnable(MyApplication.appContext)
    val intiResult = JVerificationInterface.isInitSuccess()
    if (!isLoginAvilable) {
        // Lua's calls come on the GL thread: toastShow shows it on the main thread
        "当前网络环境不支持认证，请打开数据流量后再试，或者咨询客服人员".toastShow()
        return
    } else {
        if (!intiResult) {
            "当前网络环境不支持认证，请更换其他登录方式！！！".toastShow()
        } else {
            val customUiCongig = ThemeDefaultConfig.jVerifyUIConfig()
            JVerificationInterface.setCustomUIWithConfig(customUiCongig)
            val loginSettings = LoginSettings()
            loginSettings.autoFinish = true // 设置登录完成后是否自动关闭授权页
            // 1500 * 10 gives a 15000 ms timeout.
            loginSettings.timeout = 1500 * 10// 设置超时时间，单位毫秒
            loginSettings.setAuthPageEventListener(object : AuthPageEventListener() {
                override fun onEvent(cmd: Int, msg: String) {
                    // Maps auth-page commands to dot IDs (2→62, 1→63, 8→64); any other command
                    // yields -1 and sends no dot request.
                    val DotID = when (cmd) {
                        2 -> 62 //获取授权登录pageCallback
                        1 -> 63  //调用授权页
                        8 -> 64 //关闭授权页
                        else -> -1
                    }

                    when (cmd) {
                        // Independent of the dot mapping: cmd 6 stores agreement as true and cmd 7
                        // as false, and both give DotID -1.
                        6 -> Tools.Device.setLoginAgreeKey(true)
                        7 -> Tools.Device.setLoginAgreeKey(false)
                    }

                    if (DotID!= -1){ ApkUtil.dotRequest(DotID) }
                }
            })
            // Same guard as the pre-login: isRelust becomes "" after this branch and returns to
            // null only when the loginAuth callback fires.
            if (isRelust == null) {
                JVerificationInterface.loginAuth(
                    MyApplication.appContext,
                    loginSettings,
                    object : VerifyListener {
                        override fun onResult(code: Int, content: String?, operator: String?) {
                            isRelust = null
                            Log.d("极光", "极光认证一键登录回调 -> " + code + ", " + content + ", " + operator)
                            if (code == 6000) {
                                Log.d("极光", "极光认证一键登录回调成功 $content")
                                // On 6000 the token is taken as non-null; a null content would throw
                                // here.
                                result.invoke(content!!,code.toString())

                            } else {
                                // 1010 and 3003 toast a too-short interval, 2003 and 6001 a
                                // network hint, 6002 shows nothing, and any other code shows a
                                // generic failure toast.
                                if (code == 6002 || code == 2003 || code == 1010 || code == 6001  || code ==
                                    3003) {
                                    // 6002 不提示
                                    if (code == 1010 || code == 3003) {
                                        "认证间隔过短!".toastShow()
                                    } else if (code == 2003 || code == 6001) {
                                        "请查看流量网络状态是否正常".toastShow()
                                    }
                                } else {
                                    "一键登录失败!".toastShow()
                                }
                                // Every failure reports an empty token with the code, e.g. code
                                // 2003 gives result("", "2003").
                                result.invoke("", code.toString())

                                if (MyApplication.iSdebugVersion && code != 6002) {
                                    Log.d("TAG", "极光日志 登录返回, $code: $content")
                                }
                            }
                        }
                    })
            } else {
                Log.d("${TAG}登录返回", "发起失败")
            }
            isRelust = ""
        }
    }
}
