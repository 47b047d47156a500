package com.cynerix.victory_android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat delivers its answers to login/binding (auth) and to shares here; the matching callback
 * stored in WXApi is called (auth: success and code, share: success), then the screen closes.
 * WXPayEntryActivity takes its handling and answers only the pay result.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private val TAG = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this answer, not the one that first opened
        // the screen.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // Not a WeChat answer (or the sdk was never registered): nothing to hand on.
        if (WXApi.wxapi?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onResp type=${resp.type} errCode=${resp.errCode}")
        // Every other error code, a cancel or a denial included, counts as failure.
        val success = resp.errCode == BaseResp.ErrCode.ERR_OK
        // An auth answer without a code passes "". Other response types reach no callback, but the
        // screen still closes.
        when (resp) {
            is SendAuth.Resp -> WXApi.wxAuthCallBack?.invoke(success, resp.code ?: "")
            is SendMessageToWX.Resp -> WXApi.wxShareCallBack?.invoke(success)
        }
        // Closes whatever the response type was.
        finish()
    }
}
