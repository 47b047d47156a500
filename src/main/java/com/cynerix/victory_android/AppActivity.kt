package com.cynerix.victory_android

import android.os.Bundle
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.utils.giftEffectView.GiftEffect
import com.cynerix.victory_android.wxapi.WXApi
import org.cocos2dx.lib.Cocos2dxActivity

/**
 * The game's screen: the engine runs the Lua game in it; here the app's parts are set going
 * (WeChat sdk, the gift effects' layout, the activity list) and the biz code is read from the
 * launch intent (extra "bizCode", or the "bizCode" query parameter of its data uri).
 */
class AppActivity : Cocos2dxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.addActivity(this)
        bizCode = intent.getStringExtra("bizCode") ?: intent.data?.getQueryParameter("bizCode") ?: ""
        WXApi.register(this)
        GiftEffect.generateMxVideoView(mFrameLayout)
    }

    override fun onDestroy() {
        MyApplication.removeActivity(this)
        super.onDestroy()
    }

    companion object {
        // 启动时带入的业务码，Lua 通过 LuaLink.getBizCode 读取
        var bizCode: String = ""
    }
}
