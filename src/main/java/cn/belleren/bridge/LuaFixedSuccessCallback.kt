/*
 * Adapts a no-argument completion into a Lua reply, always sending ReturnData's success JSON for
 * "1" with status 0.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnSuccessJson

internal class LuaFixedSuccessCallback(private val luaFunc:Int):()->Unit {

    override fun invoke() {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson("1"))
    }
}
