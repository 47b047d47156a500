/*
 * Runs an Alipay payV2 request on a new background thread against the current top activity. The
 * result map is then posted to a handler, which shows a toast and reports success or failure
 * through the one stored callback.
 */
package com.cynerix.victory_android.alipay

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.alipay.sdk.app.PayTask
import com.cynerix.victory_android.utils.tool.DeviceUtil
import com.cynerix.victory_android.utils.tool.toastShow

object AlipayApi {
    private var payCallBack: ((Boolean) -> Unit?)? = null

    private val SDK_PAY_FLAG = 1
    /**
     * A Handler built without a Looper binds to the thread that first touches AlipayApi, so the
     * result is handled there, not on the payment thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                SDK_PAY_FLAG ->{
                    val payResult = msg.obj as Map<String?, String?>
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultInfo = payResult["result"] // 同步返回需要验证的信息
                    val resultStatus = payResult["resultStatus"]
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toastShow("支付成功")
                        payCallBack?.invoke(true)
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        toastShow("支付失败")
                        payCallBack?.invoke(false)
                    }
                }
                else ->{

                }
            }
        }
    }

    /**
     * 支付宝支付业务示例
     */
    fun aLiPay(orderInfo: String, payCallBack: ((Boolean) -> Unit?)?) {
        Log.d("AlipayApi", orderInfo)
        val payRunnable = Runnable {
            // With no top activity, no request is made and no message is sent, so the callback is
            // never invoked.
            if (DeviceUtil.getTopActivity() != null){
                val alipay = PayTask(DeviceUtil.getTopActivity())
                val result = alipay.payV2(orderInfo, true)
                Log.i("msp", result.toString())

                val msg = Message().apply {
                    what = SDK_PAY_FLAG
                    obj = result
                }
                mHandler.sendMessage(msg)
            }
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()

        // A later call to aLiPay overwrites this field, so a payment still in progress reports to
        // the newest callback.
        AlipayApi.payCallBack = payCallBack
    }

}
