/*
 * Reports to Lua whether one-key login is usable, as {"isCanOneKey":true} or false with status 0;
 * LoginBridge.preLogin creates it.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.google.gson.Gson

internal class OneKeyLoginAvailableCallback (private val luaFunc:Int):(Boolean)->Unit{

    override fun invoke(canOneKey: Boolean) {
        val map: MutableMap<String, Boolean> = mutableMapOf()
        map["isCanOneKey"] = canOneKey
        val jsonStr = Gson().toJson(map)
        LuaLink.onLuaResponse(luaFunc,0,jsonStr)
    }

}
