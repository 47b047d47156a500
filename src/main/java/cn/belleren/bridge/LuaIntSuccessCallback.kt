/*
 * Wraps a Lua handler id as an (Int) -> Unit callback that sends each Int to that handler as
 * success JSON, with code 0, through LuaLink.onLuaResponse.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnSuccessJson

internal class LuaIntSuccessCallback(private val luaFunc:Int):(Int)->Unit {

    override fun invoke(result: Int) {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(result))
    }
}
