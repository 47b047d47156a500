/*
 * Sends the WeChat login result to Lua as {"token":code} with status 0; the success flag is not
 * read, so a failure sends the code too.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.google.gson.Gson

internal class WXLoginCallback(private val luaFunc:Int):(Boolean, String)->Unit {

    override fun invoke(success: Boolean, code: String) {
        val map: MutableMap<String, String> = mutableMapOf()
        map["token"] = code
        val json = Gson().toJson(map)
        LuaLink.onLuaResponse(luaFunc, 0, json)
    }
}
