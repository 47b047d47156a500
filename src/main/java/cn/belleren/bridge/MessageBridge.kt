/*
 * Routes commands sent from Lua as decoded maps to the IM functions imported above, and hands each
 * result string back to a Lua function handle through LuaLink.onLuaIMreData. The field "funName"
 * picks the branch, and each branch casts its own keys. Numbers arrive as Double because Gson
 * decodes untyped JSON numbers that way, so branches convert them with toInt or toLong. The
 * overload that takes luaFunc serves commands whose callbacks report back to Lua. The overload
 * without it serves commands that return nothing. The only state kept between calls is
 * luaFunHandler, which registListener sets and removeListener releases.
 */
package cn.belleren.bridge

import android.text.TextUtils
import android.util.Log
import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.bridge.ThirdpartySDK.ThirdpartySDK.IM
import com.cynerix.victory_android.bridge.ThirdpartySDK.addToBlacklist
import com.cynerix.victory_android.bridge.ThirdpartySDK.connect
import com.cynerix.victory_android.bridge.ThirdpartySDK.connectionStatusListener
import com.cynerix.victory_android.bridge.ThirdpartySDK.deleteMessages
import com.cynerix.victory_android.bridge.ThirdpartySDK.disconnect
import com.cynerix.victory_android.bridge.ThirdpartySDK.getBlacklist
import com.cynerix.victory_android.bridge.ThirdpartySDK.getBlacklistStatus
import com.cynerix.victory_android.bridge.ThirdpartySDK.getConversationList
import com.cynerix.victory_android.bridge.ThirdpartySDK.getConversationNotificationStatus
import com.cynerix.victory_android.bridge.ThirdpartySDK.getHistoryMessages
import com.cynerix.victory_android.bridge.ThirdpartySDK.getMessage
import com.cynerix.victory_android.bridge.ThirdpartySDK.getMessageByUid
import com.cynerix.victory_android.bridge.ThirdpartySDK.getMessagerecallMessage
import com.cynerix.victory_android.bridge.ThirdpartySDK.getNotificationQuietHours
import com.cynerix.victory_android.bridge.ThirdpartySDK.getRemoteHistoryMessages
import com.cynerix.victory_android.bridge.ThirdpartySDK.SDKTAG
import com.cynerix.victory_android.bridge.ThirdpartySDK.getSystemAssignConversation
import com.cynerix.victory_android.bridge.ThirdpartySDK.getSystemConversation
import com.cynerix.victory_android.bridge.ThirdpartySDK.getSystemConversationList
import com.cynerix.victory_android.bridge.ThirdpartySDK.getTotalUnreadCount
import com.cynerix.victory_android.bridge.ThirdpartySDK.initIM
import com.cynerix.victory_android.bridge.ThirdpartySDK.logout
import com.cynerix.victory_android.bridge.ThirdpartySDK.messageIsRead
import com.cynerix.victory_android.bridge.ThirdpartySDK.onReceiveDeleteMessageBlockListener
import com.cynerix.victory_android.bridge.ThirdpartySDK.onReceiveMessageBlockListener
import com.cynerix.victory_android.bridge.ThirdpartySDK.onReceiveMessageListenerAtConversationList
import com.cynerix.victory_android.bridge.ThirdpartySDK.OnRecallMessageListener
import com.cynerix.victory_android.bridge.ThirdpartySDK.removeConversation
import com.cynerix.victory_android.bridge.ThirdpartySDK.removeFromBlacklist
import com.cynerix.victory_android.bridge.ThirdpartySDK.removeNotificationQuietHours
import com.cynerix.victory_android.bridge.ThirdpartySDK.sendMessage
import com.cynerix.victory_android.bridge.ThirdpartySDK.sendReadReceipt
import com.cynerix.victory_android.bridge.ThirdpartySDK.setConversationNotificationStatus
import com.cynerix.victory_android.bridge.ThirdpartySDK.setConversationToTop
import com.cynerix.victory_android.bridge.ThirdpartySDK.setNotificationQuietHours
import com.cynerix.victory_android.bridge.ThirdpartySDK.systemMessageIsRead
import com.cynerix.victory_android.utils.tool.TextStrUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.internal.LinkedTreeMap

/**
 * Holds no SDK state of its own: every branch passes the imported IM to the extension functions,
 * so instances differ only in luaFunHandler.
 */
class MessageBridge {
    /**
     * Lua function handle used by the conversation-list listener. Zero means no handle is held,
     * and only values above zero are released.
     */
    private var luaFunHandler = 0
    private val TAG = "MessageBridge"


    /**
     * Compares funName against each name in turn and does nothing for a name it does not know. A
     * required key that is missing or has another type makes its `as` cast throw. luaFunc is not
     * kept here except by registListener. Other branches only capture it in their callbacks, so it
     * reaches Lua each time such a callback fires.
     */
    fun parseFun(map: Map<String, Any>, luaFunc: Int) {
        // A map without a String "funName" throws here, before any branch runs.
        val funName = map["funName"] as String
        Log.d(TAG, "parseFun: $funName")
        if (funName == "registListener") {
            registListener(luaFunc)
        } else if (funName == "sendIMMsg") {
            // The cast is unchecked because generic types are erased, so values inside content
            // that are not Strings only fail later, wherever they are read as String.
            val content = map["content"] as LinkedTreeMap<String, String>
            val targetId = map["targetId"] as String
            val messageType = map["messageType"] as String
            val conversationType = map["conversationType"] as String
            // Both push fields default to empty text when their keys are absent, so sendMessage
            // always receives non-null Strings.
            var pushData: String = ""
            var pushTitle: String = ""
            if (map["pushData"] != null) {
                pushData = map["pushData"] as String
                LogUtils.d("MessageBridge     35  $pushData")
            }
            if (map["pushTitle"] != null) {
                pushTitle = map["pushTitle"] as String
                LogUtils.d("MessageBridge     40  $pushTitle")
            }


            // The callback can deliver both progress updates and a final result to the same
            // luaFunc. Any text containing "progress" goes out with invokeLuaType; any other text,
            // such as a success or error result, goes with onLuaResponseType.
            sendMessage(IM, conversationType, targetId, messageType, pushTitle, pushData, content) {
                Log.d(TAG, "sendIMMsg: $it")
                if (it.contains("progress")) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.invokeLuaType
                    )
                } else {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "recallMessage") {
            // Here "Msguid" must be a number, and the fraction is dropped by toInt, so 42.0
            // becomes 42. The getMessageByUid branch reads the same key as a String instead.
            val msgUid = map["Msguid"] as Double
            getMessagerecallMessage(IM, msgUid.toInt()) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getMessageByUid") {
            // A numeric "Msguid" throws here, because this branch expects a String.
            val msgUid = map["Msguid"] as String
            getMessageByUid(IM, msgUid) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getMessage") {
            // "Msgid" is a number converted with toInt, so a value beyond the Int range is clamped
            // rather than kept.
            val msgId = map["Msgid"] as Double
            getMessage(IM, msgId.toInt()) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getIMHistory") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String
            val lastMessageId = map["lastMessageId"] as Double
            // The flag is inverted from "iSUser". If iSUser is true, isAdmin is false. If iSUser
            // is false, isAdmin is true. If iSUser is missing or not a Boolean, the default true
            // applies and isAdmin is false.
            val isAdmin = !(map["iSUser"] as? Boolean ?: true)
            LogUtils.d("融云日志 74" + isAdmin + "  ")
            getHistoryMessages(
                IM,
                conversationType,
                isAdmin,
                targetId,
                lastMessageId.toInt()
            ) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getRemoteHistoryMessages") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String
            // Unlike getIMHistory, which narrows lastMessageId to Int, this branch passes it on as
            // a Long.
            val lastMessageId = map["lastMessageId"] as Double
            getRemoteHistoryMessages(
                IM,
                conversationType,
                targetId,
                lastMessageId.toLong()
            ) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "addToBlacklist") {
            // A missing, non-String or empty userId skips the call entirely, so luaFunc never gets
            // a reply for that request.
            val userId = map["userId"] as? String
            if (userId != null && !TextUtils.isEmpty(userId)) {
                addToBlacklist(IM, userId) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "removeFromBlacklist") {
            val userId = map["userId"] as? String
            if (userId != null && !TextUtils.isEmpty(userId)) {
                removeFromBlacklist(IM, userId) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "getBlacklistStatus") {
            val userId = map["userId"] as? String
            if (userId != null && !TextUtils.isEmpty(userId)) {
                getBlacklistStatus(IM, userId) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "getBlacklist") {
            getBlacklist(IM) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getConversationList") {
            // When timeStamp is absent, nothing is sent back to Lua. A Double holds whole numbers
            // exactly up to 2^53, so millisecond timestamps survive toLong unchanged.
            val timeStamp = map["timeStamp"] as? Double
            if (timeStamp != null) {
                getConversationList(IM, timeStamp.toLong()) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "getSystemConversationList") {
            getSystemConversationList(IM) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getSystemConversation") {
            getSystemConversation(IM) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "getSystemAssignConversation") {
            val targetId = map["targetId"] as String
            getSystemAssignConversation(IM, targetId) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "removeConversation") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String

            removeConversation(IM, conversationType, targetId) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "deleteMessages") {
            // The value is turned into text and expected to be comma-separated ids, for example
            // "12,15,20".
            val messageIds = map["messageIds"].toString()

            var intArray = intArrayOf()

            if (TextStrUtils.isNotEmpty(messageIds)) {
                // Tracing "12,15,20": it splits into three parts, and each one parses, so result
                // ends as [12, 15, 20].
                val split = messageIds.split(",")
                // The array has one slot per part, and any part that is empty or does not parse
                // leaves its slot at 0. For example, "12,,x" yields [12, 0, 0].
                val result = IntArray(split.size)
                for ((i, idText) in split.withIndex()) {
                    if (TextStrUtils.isNotEmpty(idText)) {
                        if (!TextUtils.equals(idText, ",")) {
                            // -1 marks a failed parse, so an id written as "-1" is also skipped
                            // and its slot stays 0.
                            var parsed = -1
                            try {
                                parsed = idText.toInt()
                            } catch (e: Exception) {
                                Log.d(TAG, "deleteMessages:157 $i $idText $e")
                            }
                            if (parsed != -1) {
                                try {
                                    // The index always fits, because result was sized from
                                    // split.size and i comes from the same list.
                                    result[i] = parsed
                                    Log.d(TAG, "deleteMessages:159" + i + "  " + (split.size) + parsed)

                                } catch (e: Exception) {
                                    Log.d(
                                        TAG,
                                        "deleteMessages:164" + i + "  " + (split.size) + parsed + e
                                    )
                                }
                            }
                        }
                    }
                }
                // intArray is replaced only when messageIds has text; otherwise it stays the empty
                // array set above.
                intArray = result
            }


            // With no ids the SDK is not called and luaFunc gets no reply.
            if (intArray.isNotEmpty()) {
                Log.d(TAG, "融云日志 deleteMessages:138$intArray")

                deleteMessages(IM, intArray) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "getTotalUnreadCount") {
            getTotalUnreadCount(IM) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "setConversationNotificationStatus") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String
            // Both this flag and isTop below must be real Booleans. Gson yields Boolean for JSON
            // true/false, while a number or string here throws.
            val isNotDisturb = map["isNotDisturb"] as Boolean
            setConversationNotificationStatus(
                IM,
                conversationType,
                targetId,
                isNotDisturb
            ) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "setConversationToTop") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String
            val isTop = map["isTop"] as Boolean

            setConversationToTop(
                IM,
                conversationType,
                targetId,
                isTop
            ) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "onReceiveSystemMessageListener") {
            // The listener is set directly on IM and keeps this luaFunc. Every system message then
            // reaches Lua with invokeLuaType for as long as the listener stays in place.
            IM.setOnReceiveSystemMessageListener {
                Log.d(TAG, it)
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.invokeLuaType
                )
            }
        } else if (funName == "getConversationNotificationStatus") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String
            getConversationNotificationStatus(IM, conversationType, targetId) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "connect") {
            // A missing token skips the connect without replying. A value that is present but not
            // a String still throws on the cast.
            val token = map["token"] as String?
            if (token != null) {
                Log.d(TAG, "connect")
                connect(IM, token) {
                    // The connect callback value is passed through toString, because onLuaIMreData
                    // is given text in every branch.
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it.toString(),
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "setNotificationQuietHours") {
            // startTime is required, while a missing spanMinutes silently skips the call. A value
            // of 90.0 becomes 90 minutes.
            val startTime = map["startTime"] as String
            val spanMinutes = map["spanMinutes"] as? Double
            if (spanMinutes != null) {
                setNotificationQuietHours(IM, startTime, spanMinutes.toInt()) {
                    LuaLink.onLuaIMreData(
                        luaFunc,
                        0,
                        it,
                        LuaLink.onLuaResponseType
                    )
                }
            }
        } else if (funName == "getNotificationQuietHours") {
            getNotificationQuietHours(IM) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "removeNotificationQuietHours") {
            removeNotificationQuietHours(IM) {
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.onLuaResponseType
                )
            }
        } else if (funName == "onReceiveMessageBlockListener") {
            // Each call registers another callback that keeps its own luaFunc. That handle is not
            // stored in luaFunHandler, so removeListener does not release it.
            onReceiveMessageBlockListener(IM) {
                Log.d(TAG, "onReceiveMessageBlockListener: $it")
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.invokeLuaType
                )

            }
        } else if (funName == "onReceiveDeleteMessageBlockListener") {
            onReceiveDeleteMessageBlockListener(IM) {
                Log.d(TAG, "onReceiveDeleteMessageBlockListener: $it")
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.invokeLuaType
                )
            }
        } else if (funName == "connectionStatusListener") {
            // The status value is converted with toString before it is forwarded, and every change
            // goes to Lua with invokeLuaType.
            connectionStatusListener(IM) {
                Log.d(TAG, "connectionStatusListener: $it")
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it.toString(),
                    LuaLink.invokeLuaType
                )
            }
        } else if (funName == "OnRecallMessageListener") {
            // Recall events are forwarded one by one to the luaFunc captured here, in the same way
            // as the other listeners in this chain.
            OnRecallMessageListener(IM) {
                Log.d(TAG, "OnRecallMessageListener: $it")
                LuaLink.onLuaIMreData(
                    luaFunc,
                    0,
                    it,
                    LuaLink.invokeLuaType
                )
            }
        }

    }

    /**
     * register listener
     * @param luaFunc Int
     */
    private fun registListener(luaFunc: Int) {
        // The handle is stored so removeListener can release it later; calling this again
        // releases the previous handle first.
        if (luaFunHandler > 0) LuaLink.releaseLuaFunction(luaFunHandler)
        // The handle has to be stored before the listener is registered, because events arriving
        // right away read the field.
        luaFunHandler = luaFunc
        // The callback reads luaFunHandler when each message arrives, not when it is registered.
        // After a later registListener call, messages go to the newest handle, and after
        // removeListener they go to handle 0.
        onReceiveMessageListenerAtConversationList(IM) {
            Log.d(TAG, "onReceiveMessageListenerAtConversationList: $it")
            LuaLink.onLuaIMreData(
                luaFunHandler,
                0,
                it,
                LuaLink.invokeLuaType
            )
        }

    }

    /**
     * Reached only through the "removeListener" command of the single-argument parseFun. It
     * disconnects first, then frees the stored handle and resets it to 0 so a second call does not
     * release it twice.
     */
    private fun removeListener() {

        disconnect(IM)

        if (luaFunHandler > 0) {
            LuaLink.releaseLuaFunction(luaFunHandler)
            luaFunHandler = 0
        }
    }

    /**
     * Handles commands that send nothing back to Lua, so no function handle is passed. Unknown
     * names are ignored, and the same `as` casts throw on missing required keys.
     */
    fun parseFun(map: Map<String, Any>) {
        val funName = map["funName"] as String
        Log.d(TAG, "parseFun: $funName")
        if (funName == "setIMKey") {
            // A null or absent key skips initialisation, while a key that is present but not a
            // String throws.
            val key = map["key"] as String?
            if (key != null) {
                Log.d(TAG, "init im key: $key")
                initIM(IM, key)
            }
        } else if (funName == "disconnect") {
            // Unlike removeListener, this leaves luaFunHandler and its Lua handle in place.
            disconnect(IM)
        } else if (funName == "logout") {
            logout(IM)
        } else if (funName == "removeListener") {
            removeListener()
        } else if (funName == "sendReadReceipt") {
            val targetId = map["targetId"] as String
            val conversationType = map["conversationType"] as String
            // timeStamp is optional; when it is missing no read receipt is sent, though targetId
            // and conversationType must still be Strings.
            val timeStamp = map["timeStamp"] as? Double
            if (timeStamp != null) {
                sendReadReceipt(IM, conversationType, targetId, timeStamp.toLong())
            }
        } else if (funName == "systemMessageIsRead") {
            val targetId = map["targetId"] as String
            val timeStamp = map["timeStamp"] as? Double
            if (timeStamp != null) {
                systemMessageIsRead(
                    IM,
                    targetId,
                    timeStamp.toLong()
                )
            }
        } else if (funName == "messageIsRead") {
            val targetId = map["targetId"] as String
            val timeStamp = map["timeStamp"] as? Double
            // conversationType is cast before timeStamp is checked, so a missing conversationType
            // throws even when the call would be skipped.
            val conversationType = map["conversationType"] as String

            if (timeStamp != null) {
                messageIsRead(
                    IM,
                    conversationType,
                    targetId,
                    timeStamp.toLong()
                )
            }
        } else if (funName == "updateUserInfoToNotificationPop") {
            // All three values must be present Strings; a missing one throws before the map is
            // logged.
            val userId = map["userId"] as String
            val userName = map["userName"] as String
            val portrait = map["portrait"] as String
            // The whole incoming map is logged under SDKTAG rather than this class's TAG.
            Log.d(SDKTAG, map.toString())
            ThreadUtils.runOnUiThread {
            }

        }
    }


}
