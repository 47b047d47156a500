package com.cynerix.victory_android.utils.tool

import com.blankj.utilcode.util.PathUtils

class Constants {
    companion object {
        //版本检测接口地址，SplashActivity 切换备用域名时改写
        var updataVersionURL: String = ServerURL.ONLINE.value

        //Lua 资源的版本文件，包内在 assets 下，热更后在 destDirPath 下
        const val versionJson = "version.json"

        //热更资源包解压目录：version.json 解压后位于 destDirPath/versionJson
        val destDirPath: String
            get() = PathUtils.getExternalAppFilesPath() + "/assets"

        //当前 Lua 资源版本（热更版本号），版本检测时读 version.json 得到
        var small_version: String = "0.0.0"

        //设备 oaid，取不到时为空
        var oaid: String = ""

        //是否支持 oaid，支持时不再申请手机状态权限
        var isAuthoSupportOaid: Boolean = false

        //是否已获得手机状态权限，可读 IMEI
        var isAuthoSupportIMEI: Boolean = false

        //隐私政策面板是否已同意（SpUtiles 的键）
        const val ISAGREEVERIFY = "ISAGREEVERIFY"

        //微信
        const val WX_App_ID = "YOUR_WX_APP_ID"
        const val WX_REQ_SCOPE = "snsapi_userinfo"
        //授权请求的 state：登录与绑定各用一个，回调据此区分
        const val WX_REQ_STATE_Auth = "wx_state_auth"
        const val WX_REQ_STATE_Bind = "wx_state_bind"

        //声网
        const val agora_App_ID = "YOUR_AGORA_APP_ID"

        //Lua 端用来加入搜索路径的热更资源目录
        fun getLuaResDestDirPath(): String {
            // The trailing slash lets Lua append a file name directly.
            return destDirPath + "/"
        }
    }
}
