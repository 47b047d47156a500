package com.cynerix.victory_android.utils.network

/**
 * The envelope of every answer: the game server's replies and the JSON handed back to Lua.
 * code is 200 on success (what Int.isSuccess checks), so a ReturnData left at its defaults is a
 * success; the helpers that build it are the companion's extensions in BaseCallback.kt.
 */
class ReturnData<T> {
    /**
     * Stays null unless set, so a ReturnData left at its defaults is a success with no data.
     */
    var code: Int = 200
    var message: String = ""
    var data: T? = null

    companion object
}
