/*
 * Forwards a string result to a Lua handle, wrapped by ReturnData.returnSuccessJson and sent with
 * status 0 through LuaLink.onLuaResponse.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnSuccessJson

internal class LuaStringSuccessCallback (private val luaFunc:Int):(String)->Unit {

    override fun invoke(result: String) {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(result))
    }
}
