package com.cynerix.victory_android.utils.voice

/**
 * The result of a push alias / tag / mobile-number operation, copied field by field from the push
 * SDK's message so it can be sent to Lua as JSON.
 */
class JPushMessageBean {
    var alias: String? = null
    var checkTag: String? = null
    var tags: Set<String>? = null
    var mobileNumber: String? = null
    /**
     * Fields the SDK message does not fill keep these defaults and go into the JSON as they are.
     */
    var errorCode: Int = 0
    var sequence: Int = 0
    var tagCheckStateResult: Boolean = false
    var tagCheckOperator: Boolean = false
}
