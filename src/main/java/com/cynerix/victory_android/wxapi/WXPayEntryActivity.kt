package com.cynerix.victory_android.wxapi

import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * WeChat delivers the pay result here; WXApi's stored pay callback gets whether it succeeded, then
 * the screen closes.
 */
class WXPayEntryActivity : WXEntryActivity() {

    private val TAG = "WXPayEntryActivity"

    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onResp type=${resp.type} errCode=${resp.errCode}")
        // Non-pay answers that arrive here reach no callback, because WXEntryActivity's onResp is
        // replaced and not called.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXApi.wxPayCallBack?.invoke(resp.errCode == BaseResp.ErrCode.ERR_OK)
        }
        finish()
    }
}
