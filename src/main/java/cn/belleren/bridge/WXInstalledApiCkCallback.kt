package cn.belleren.bridge

import android.util.Log
import cn.belleren.tools.LuaLink
import com.google.gson.Gson

/**
 * Sends the same {"isInstallWx": ...} shape as WXInstalledCallback, so the Lua side reads
 * both results the same way.
 */
internal class WXInstalledApiCkCallback (private val luaFunc:Int):(Boolean)->Unit {

    override fun invoke(isInstalled: Boolean) {
        // The single-key map gives {"isInstallWx":true} or false; Lua reads the key, not a bare
        // boolean.
        val maps: MutableMap<String, Boolean> = mutableMapOf()
        maps["isInstallWx"] = isInstalled
        val json = Gson().toJson(maps)
        Log.d("LoginBridge", "className的值为: ---$json")
        LuaLink.onLuaResponse(luaFunc, 0, json)
    }
}
