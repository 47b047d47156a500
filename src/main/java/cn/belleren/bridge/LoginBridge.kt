/*
 * Routes Lua login requests to ThirdpartySDK.Login. parseFun picks a method from the "funName"
 * entry, and each method wraps the Lua handle in a callback object that answers later through
 * LuaLink. Nothing replies from this class itself, so an unknown funName or a login without
 * loginType leaves Lua with no response.
 */
package cn.belleren.bridge

import android.util.Log
import com.cynerix.victory_android.bridge.ThirdpartySDK.JVerifyLoginAuth
import com.cynerix.victory_android.bridge.ThirdpartySDK.ThirdpartySDK
import com.cynerix.victory_android.bridge.ThirdpartySDK.isPrepareLogin
import com.cynerix.victory_android.bridge.ThirdpartySDK.isWXAppInstalled
import com.cynerix.victory_android.bridge.ThirdpartySDK.isWXAppInstalledApiCk
import com.cynerix.victory_android.bridge.ThirdpartySDK.WXBinding
import com.cynerix.victory_android.bridge.ThirdpartySDK.WXLogin

class LoginBridge {

    private val TAG = LoginBridge::class.java.simpleName

    fun parseFun(map: Map<String, Any>, luaFunc: Int) {
        // The nullable cast lets a missing funName reach the when, where null.equals(...) is false
        // for every branch, so nothing runs.
        val function = map.get("funName") as String?
        Log.d(TAG, "parseFun: $function")
        when  {
            function.equals("preLogin") -> preLogin(luaFunc)
            function.equals("login") -> {
                // Only a String loginType is accepted; a missing one skips the login silently.
                val loginType = map.get("loginType") as String?
                if (loginType != null) {
                    loginThirdParty(luaFunc, loginType)
                }
            }
            function.equals("bindingWechat") -> bindingWechat(luaFunc)
            function.equals("isWXAppInstalled") -> isWXAppInstalled(luaFunc)
            function.equals("isWXAppInstalledApiCk") -> isWXAppInstalledApiCk(luaFunc)
        }
    }

    private fun preLogin(luaFunc: Int){
        ThirdpartySDK.Login.isPrepareLogin(OneKeyLoginAvailableCallback (luaFunc))
    }

    private fun loginThirdParty(luaFunc: Int, loginType: String){
        // "2" picks WeChat login, replying {"token":code}, and "3" picks JVerify, replying token
        // and code; any other value such as "1" starts nothing.
        if (loginType == "2") {
            ThirdpartySDK.Login.WXLogin(WXLoginCallback (luaFunc))
        } else if (loginType == "3") {
            ThirdpartySDK.Login.JVerifyLoginAuth(JVerifyLoginCallback (luaFunc))
        }
    }

    private fun bindingWechat(luaFunc: Int){
        ThirdpartySDK.Login.WXBinding(WXBindingCallback (luaFunc))
    }

    private fun isWXAppInstalled(luaFunc: Int){
        ThirdpartySDK.Login.isWXAppInstalled(WXInstalledCallback (luaFunc))
    }

    private fun isWXAppInstalledApiCk(luaFunc: Int){
        ThirdpartySDK.Login.isWXAppInstalledApiCk(WXInstalledApiCkCallback (luaFunc))
    }
}
