/*
 * Answers a WeChat binding attempt: on success Lua receives {"code":...} with status 0, and on
 * failure an empty string instead of JSON, so Lua cannot parse both the same way.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.google.gson.Gson

internal class WXBindingCallback (private val luaFunc:Int):(Boolean, String)->Unit {

    override fun invoke(success: Boolean, code: String) {
        val map: MutableMap<String, String> = mutableMapOf()
        map["code"] = code
        val json = Gson().toJson(map)
        if (success) {
            LuaLink.onLuaResponse(luaFunc, 0, json)
        } else {
            LuaLink.onLuaResponse(luaFunc, 0, "")
        }
    }
}
