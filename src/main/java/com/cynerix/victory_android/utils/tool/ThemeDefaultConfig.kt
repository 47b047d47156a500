/*
 * Builds a new JVerifyUIConfig on each call for the one-tap login authorization page, with a white
 * navigation bar, fixed titles, and the privacy box left unticked.
 */
package com.cynerix.victory_android.utils.tool

import android.graphics.Color

import cn.jiguang.verifysdk.api.JVerifyUIConfig

/**
 * 极光一键登录授权页的界面配置
 */
object ThemeDefaultConfig {

    fun jVerifyUIConfig(): JVerifyUIConfig {
        return JVerifyUIConfig.Builder()
            .setNavColor(Color.WHITE)
            .setNavText("一键登录")
            .setLogBtnText("本机号码一键登录")
            // 协议默认不勾选，由用户勾选（授权页事件 6/7 记录勾选状态）
            .setPrivacyState(false)
            .build()
    }
}
