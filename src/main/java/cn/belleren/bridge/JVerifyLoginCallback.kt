/*
 * Wraps a Lua handle as the JVerify login callback, sending {"token":...,"code":...} with status 0
 * through LuaLink.onLuaResponse.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.google.gson.Gson

internal class JVerifyLoginCallback (private val luaFunc:Int):(String, String)->Unit {

    override fun invoke(token: String, code: String) {
        val map: MutableMap<String, String> = mutableMapOf()
        map["token"] = token
        map["code"] = code
        val json = Gson().toJson(map)
        LuaLink.onLuaResponse(luaFunc, 0, json)
    }
}
