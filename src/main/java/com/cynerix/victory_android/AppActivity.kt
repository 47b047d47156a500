package com.cynerix.victory_android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.utils.giftEffectView.GiftEffect
import com.cynerix.victory_android.wxapi.WXApi
import org.cocos2dx.lib.Cocos2dxActivity

/**
 * The game's screen: the engine runs the Lua game in it; here the app's parts are set going
 * (WeChat sdk, the gift effects' layout, the activity list) and the biz code is read from the
 * launch intent (extra "bizCode", or the "bizCode" query parameter of its data uri).
 * While it runs, the screen turning off opens the 1-px keep-alive screen (OnePxActivity) and
 * turning on closes it with the app's "FinishActivity" broadcast.
 */
class AppActivity : Cocos2dxActivity() {
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                startActivity(Intent(this@AppActivity, OnePxActivity::class.java))
            } else {
                // Any other action, which with this filter can only be ACTION_SCREEN_ON, closes
                // the keep-alive screen; setPackage keeps the broadcast inside this app.
                sendBroadcast(Intent("FinishActivity").setPackage(packageName))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.addActivity(this)
        // The extra wins over the uri query parameter; with neither, bizCode is "" rather than
        // null. For example, a uri ending in ?bizCode=abc and no extra gives "abc".
        bizCode = intent.getStringExtra("bizCode") ?: intent.data?.getQueryParameter("bizCode") ?: ""
        WXApi.register(this)
        GiftEffect.generateMxVideoView(mFrameLayout)
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_SCREEN_ON) })
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration made in onCreate.
        unregisterReceiver(screenReceiver)
        MyApplication.removeActivity(this)
        super.onDestroy()
    }

    companion object {
        // 启动时带入的业务码，Lua 通过 LuaLink.getBizCode 读取
        var bizCode: String = ""
    }
}
