package com.cynerix.victory_android.utils.network

//HTTP状态码
object statusCodeContst {

    /**
     * A 2xx code, the range OkHttpHelper answers through onResponse and onSuccess; any other
     * code, or 0 when no response came, is not ok.
     */
    fun isOk(code: Int): Boolean {
        // Both ends are inclusive: 200 and 299 pass, 199 and 300 do not.
        return code in 200..299
    }
}
