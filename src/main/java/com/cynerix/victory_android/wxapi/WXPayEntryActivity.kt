package com.cynerix.victory_android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat delivers the pay result here; WXApi's stored pay callback gets whether it succeeded, then
 * the screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val TAG = "WXPayEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (WXApi.wxapi?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onResp type=${resp.type} errCode=${resp.errCode}")
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXApi.wxPayCallBack?.invoke(resp.errCode == BaseResp.ErrCode.ERR_OK)
        }
        finish()
    }
}
