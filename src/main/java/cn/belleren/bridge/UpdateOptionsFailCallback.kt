/*
 * Turns an integer failure result into ReturnData's fail JSON with code -1 and a fixed
 * channel-media-option update failure message for Lua.
 */
package cn.belleren.bridge

import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnFailJson

internal class UpdateOptionsFailCallback(private val luaFunc:Int):(Int)->Unit{

    override fun invoke(result: Int) {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1,"更新频道媒体选项失败",result))
    }
}
