package com.cynerix.victory_android.bridge.ThirdpartySDK

import android.util.Log
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.bridge.ThirdpartySDK.ThirdpartySDK.IM
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnFailJson
import com.cynerix.victory_android.utils.network.returnMessageSuccessJson
import com.cynerix.victory_android.utils.network.returnSuccessJson
import com.cynerix.victory_android.utils.rongCloud.InviteJoinGroupMessage
import com.cynerix.victory_android.utils.rongCloud.ShareGameRoomMessage
import com.google.gson.Gson
import io.rong.imlib.MessageTag
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ErrorCode
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Conversation.ConversationNotificationStatus
import io.rong.imlib.model.Conversation.ConversationType
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.ImageMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.TextMessage
import io.rong.push.PushManager

/*
 * The IM functions over RongCloud's client, for MessageBridge. Each is a value of an extension function type on
 * ThirdpartySDK.IM's companion, so it is called either as IM.connect(token) { } or as connect(IM, token) { }.
 * Answers go to the callback as ReturnData JSON; a message is answered as IMMessage, a conversation as
 * IMConversation. conversationType is a ConversationType name (PRIVATE, GROUP, SYSTEM; any case); messageType
 * is a message type's tag: RC:TxtMsg {content, extra}, RC:ImgMsg {imageUri (a file path), extra},
 * victory:inviteJoinGroup {content, invite_id, group_info, extra}, victory:shareGameMsg {content, msg_route,
 * room_info, extra}.
 */

private const val IM_TAG = "RongIM"

/** Messages per history page. */
private const val HISTORY_COUNT = 20

/** Conversations per conversation list page. */
private const val CONVERSATION_COUNT = 50

/** The message types Lua can send, by tag. */
private val sendableTypes: Map<String, Class<out MessageContent>> = listOf(
    TextMessage::class.java,
    ImageMessage::class.java,
    InviteJoinGroupMessage::class.java,
    ShareGameRoomMessage::class.java
).associateBy { it.getAnnotation(MessageTag::class.java)!!.value }

/**
 * A message as Lua gets it. baseExtra is the content's extra whatever its type (the custom messages call theirs
 * Mextra); LuaLink.onLuaIMreData renames both keys to "extra".
 */
private class IMMessage(message: Message) {
    val messageId = message.messageId
    val uid: String? = message.uId
    val conversationType = message.conversationType.name
    val targetId: String = message.targetId
    val senderUserId: String? = message.senderUserId
    val objectName: String? = message.objectName
    val messageDirection = message.messageDirection.name
    val sentStatus = message.sentStatus.name
    val isRead = message.isRead
    val sentTime = message.sentTime
    val receivedTime = message.receivedTime
    val baseExtra: String? = when (val content = message.content) {
        is TextMessage -> content.extra
        is ImageMessage -> content.extra
        is InviteJoinGroupMessage -> content.Mextra
        is ShareGameRoomMessage -> content.Mextra
        else -> null
    }
    /**
     * The whole content object is serialised as well, so its own fields appear beside baseExtra.
     */
    val content: Any? = message.content
}

private class IMConversation(conversation: Conversation) {
    val conversationType = conversation.conversationType.name
    val targetId: String = conversation.targetId
    val unreadMessageCount = conversation.unreadMessageCount
    val isTop = conversation.isTop
    /**
     * Only DO_NOT_DISTURB counts; NOTIFY and any other status give false.
     */
    val isNotDisturb = conversation.notificationStatus == ConversationNotificationStatus.DO_NOT_DISTURB
    val sentTime = conversation.sentTime
    /**
     * Null when the conversation has no latest message.
     */
    val latestMessage = conversation.latestMessage?.let { IMMessage(it) }
}

/**
 * code.value and code.message come from the SDK's ErrorCode; data rides along, for example the
 * messageId of a failed send.
 */
private fun fail(code: ErrorCode, data: Any? = null) = ReturnData.returnFailJson(code.value, code.message, data)

/**
 * Case-insensitive by enum name, so "group" and "GROUP" both give GROUP; anything else gives null.
 */
private fun typeOf(name: String): ConversationType? =
    ConversationType.values().firstOrNull { it.name.equals(name, ignoreCase = true) }

/**
 * Uses PARAMETER_ERROR's code, so Lua sees the same code the SDK gives for bad parameters.
 */
private fun unknownType(name: String) =
    ReturnData.returnFailJson(ErrorCode.PARAMETER_ERROR.value, "unknown conversationType $name")

/**
 * data turns the SDK result into what Lua gets; errors skip it.
 */
private fun <T> answer(callback: (String) -> Unit, data: (T) -> Any?) = object : RongIMClient.ResultCallback<T> {
    override fun onSuccess(result: T) = callback(ReturnData.returnSuccessJson(data(result)))
    override fun onError(code: ErrorCode) = callback(fail(code))
}

/**
 * data is fixed at call time and sent on success, since OperationCallback carries no result.
 */
private fun done(callback: (String) -> Unit, data: Any?) = object : RongIMClient.OperationCallback {
    override fun onSuccess() = callback(ReturnData.returnSuccessJson(data))
    override fun onError(code: ErrorCode) = callback(fail(code))
}

/** For the calls Lua makes without a callback: failures are only logged. */
private fun logged(what: String) = object : RongIMClient.OperationCallback {
    override fun onSuccess() {
        Log.d(IM_TAG, "$what: done")
    }

    override fun onError(code: ErrorCode) {
        Log.d(IM_TAG, "$what: ${code.value} ${code.message}")
    }
}

/**
 * A received message goes to the system listener (system conversations), to the chat listener when it belongs
 * to the conversation IM.conversationType/IM.targetId name, else to the conversation list listener.
 */
private fun onReceived(message: Message) {
    // Built once before routing, so whichever listener is chosen gets the same JSON.
    val json = ReturnData.returnSuccessJson(IMMessage(message))
    // Read once, so the null check and the call below use the same listener.
    val atChat = IM.onReceiveMessageListenerAtChat
    // SYSTEM is checked first, so a system message never reaches the chat listener, even when its
    // targetId matches.
    if (message.conversationType == ConversationType.SYSTEM) {
        IM.onReceiveSystemMessageListener?.invoke(json)
    } else if (atChat != null && message.targetId == IM.targetId &&
        message.conversationType.name.equals(IM.conversationType, ignoreCase = true)
    ) {
        atChat(json)
    } else {
        // With no conversation list listener set, the message goes nowhere.
        IM.onReceiveMessageListenerAtConversationList?.invoke(json)
    }
}

/**
 * Initialises the client with the app key, registers the custom messages and routes the client's events to
 * IM's listeners. A message the server refuses is reported to the block listener, then deleted and reported to
 * the delete listener.
 */
val initIM = fun IM.Companion.(key: String) {
    // init comes before the custom types are registered and the listeners are set.
    RongIMClient.init(key)
    RongIMClient.registerMessageType(InviteJoinGroupMessage::class.java)
    RongIMClient.registerMessageType(ShareGameRoomMessage::class.java)
    // Only CONNECTED gives true; every other status, connecting included, gives false.
    RongIMClient.setConnectionStatusListener { status ->
        IM.connectionStatusListener?.invoke(
            status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
        )
    }
    RongIMClient.setOnReceiveMessageListener { message, _ -> onReceived(message) }
    RongIMClient.setOnRecallMessageListener { message, _ ->
        IM.OnRecallMessageListener?.invoke(ReturnData.returnSuccessJson(IMMessage(message)))
    }
    RongIMClient.setMessageBlockListener { info ->
        IM.onReceiveMessageBlockListener?.invoke(
            ReturnData.returnSuccessJson(
                mapOf(
                    "conversationType" to info.conversationType.name,
                    "targetId" to info.targetId,
                    "messageId" to info.messageId
                )
            )
        )
        // The same array goes to the delete listener, so Lua gets the deleted id, for example
        // [42].
        val ids = intArrayOf(info.messageId)
        RongIMClient.getInstance().deleteMessages(ids, object : RongIMClient.ResultCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                IM.onReceiveDeleteMessageBlockListener?.invoke(ReturnData.returnSuccessJson(ids))
            }

            // On failure the delete listener is not called; the error is only logged.
            override fun onError(code: ErrorCode) {
                Log.d(IM_TAG, "delete blocked message ${info.messageId}: ${code.message}")
            }
        })
    }
}

/** Answers the user id; a vendor push token already received is handed to Rong's push once connected. */
val connect = fun IM.Companion.(token: String, callback: (String) -> Unit) {
    RongIMClient.connect(token, object : RongIMClient.ConnectCallback {
        override fun onSuccess(userId: String) {
            // connectInit is 1 after a successful connect and 0 after a failed one.
            IM.connectInit = 1
            val bean = MyApplication.RongBean
            // The token is handed over only when a vendor pushType is known.
            if (bean?.pushType != null) {
                PushManager.getInstance().onReceiveToken(MyApplication.appContext, bean.pushType, bean.token)
            }
            callback(ReturnData.returnSuccessJson(userId))
        }

        override fun onError(code: ErrorCode) {
            IM.connectInit = 0
            callback(fail(code))
        }
    })
}

val disconnect = fun IM.Companion.() {
    RongIMClient.getInstance().disconnect()
}

val logout = fun IM.Companion.() {
    RongIMClient.getInstance().logout()
}

/**
 * Builds the message from content's fields (as its type encodes them) and sends it with pushTitle/pushData for
 * the receiver's notification. Answers {result: messageId, progress} while an image uploads, then {result:
 * messageId, uid} once sent; a failure carries the messageId (0 when it was never stored).
 */
val sendMessage = fun IM.Companion.(
    conversationType: String,
    targetId: String,
    messageType: String,
    pushTitle: String,
    pushData: String,
    content: Map<String, String>,
    callback: (String) -> Unit
) {
    val type = typeOf(conversationType)
    val contentType = sendableTypes[messageType]
    // conversationType is checked first, so when both are unknown only that error is answered.
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    if (contentType == null) {
        callback(ReturnData.returnFailJson(ErrorCode.PARAMETER_ERROR.value, "unknown messageType $messageType"))
        return
    }
    // Each sendable type needs a ByteArray constructor; content goes in as UTF-8 JSON, for example
    // {"content":"hi","extra":""}.
    val body = contentType.getConstructor(ByteArray::class.java)
        .newInstance(Gson().toJson(content).toByteArray(Charsets.UTF_8))
    val message = Message.obtain(targetId, type, body)
    val sendCallback = object : RongIMClient.SendMediaMessageCallback {
        // Storing the message locally sends no answer.
        override fun onAttached(message: Message) {
        }

        override fun onProgress(message: Message, progress: Int) {
            // For one image send, the callback can run many times, once per progress step, before
            // the final answer.
            callback(ReturnData.returnMessageSuccessJson(message.messageId, progress = progress))
        }

        override fun onSuccess(message: Message) {
            callback(ReturnData.returnMessageSuccessJson(message.messageId, uid = message.uId))
        }

        override fun onError(message: Message, code: ErrorCode) {
            callback(fail(code, message.messageId))
        }
    }
    // Images go through the media path, which uploads the file before sending; other types go
    // straight out.
    if (body is ImageMessage) {
        RongIMClient.getInstance().sendMediaMessage(message, pushTitle, pushData, sendCallback)
    } else {
        RongIMClient.getInstance().sendMessage(message, pushTitle, pushData, sendCallback)
    }
}

/** Recalls the message with this (local) id; answers the message, whose content is now the recall notice. */
val getMessagerecallMessage = fun IM.Companion.(messageId: Int, callback: (String) -> Unit) {
    // The recall needs the whole Message, so it is fetched by id first; if that fails, the error
    // is answered and nothing is recalled.
    RongIMClient.getInstance().getMessage(messageId, object : RongIMClient.ResultCallback<Message> {
        override fun onSuccess(result: Message) {
            RongIMClient.getInstance().recallMessage(result, "", answer(callback) { _: RecallNotificationMessage -> IMMessage(result) })
        }

        override fun onError(code: ErrorCode) = callback(fail(code))
    })
}

val getMessageByUid = fun IM.Companion.(uid: String, callback: (String) -> Unit) {
    RongIMClient.getInstance().getMessageByUid(uid, answer(callback) { message: Message -> IMMessage(message) })
}

val getMessage = fun IM.Companion.(messageId: Int, callback: (String) -> Unit) {
    RongIMClient.getInstance().getMessage(messageId, answer(callback) { message: Message -> IMMessage(message) })
}

/**
 * One page of local history older than lastMessageId (the newest when 0 or less), newest first. isAdmin reads
 * the system conversation with targetId instead.
 */
val getHistoryMessages = fun IM.Companion.(
    conversationType: String,
    isAdmin: Boolean,
    targetId: String,
    lastMessageId: Int,
    callback: (String) -> Unit
) {
    // When isAdmin is set, conversationType is ignored.
    val type = if (isAdmin) ConversationType.SYSTEM else typeOf(conversationType)
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    // At most HISTORY_COUNT (20) messages per call; passing the oldest id of one page gives the
    // next page.
    RongIMClient.getInstance().getHistoryMessages(type, targetId, lastMessageId, HISTORY_COUNT,
        answer(callback) { list: List<Message> -> list.map { IMMessage(it) } })
}

/** One page of the server's history sent before dateTime (the newest when 0), newest first. */
val getRemoteHistoryMessages = fun IM.Companion.(
    conversationType: String,
    targetId: String,
    dateTime: Long,
    callback: (String) -> Unit
) {
    val type = typeOf(conversationType)
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    // dateTime is a Long send time, not a message id as in getHistoryMessages.
    RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, HISTORY_COUNT,
        answer(callback) { list: List<Message> -> list.map { IMMessage(it) } })
}

val addToBlacklist = fun IM.Companion.(userId: String, callback: (String) -> Unit) {
    RongIMClient.getInstance().addToBlacklist(userId, done(callback, userId))
}

val removeFromBlacklist = fun IM.Companion.(userId: String, callback: (String) -> Unit) {
    RongIMClient.getInstance().removeFromBlacklist(userId, done(callback, userId))
}

/** Answers true when userId is in the blacklist. */
val getBlacklistStatus = fun IM.Companion.(userId: String, callback: (String) -> Unit) {
    RongIMClient.getInstance().getBlacklistStatus(userId,
        answer(callback) { status: RongIMClient.BlacklistStatus -> status == RongIMClient.BlacklistStatus.IN_BLACK_LIST })
}

val getBlacklist = fun IM.Companion.(callback: (String) -> Unit) {
    RongIMClient.getInstance().getBlacklist(answer(callback) { ids: List<String> -> ids })
}

/** The private and group conversations whose latest message is older than timeStamp (all when 0), top first. */
val getConversationList = fun IM.Companion.(timeStamp: Long, callback: (String) -> Unit) {
    // Private and group conversations only, at most CONVERSATION_COUNT (50) per call.
    RongIMClient.getInstance().getConversationListByPage(
        answer(callback) { list: List<Conversation> -> list.map { IMConversation(it) } },
        timeStamp, CONVERSATION_COUNT, ConversationType.PRIVATE, ConversationType.GROUP
    )
}

val getSystemConversationList = fun IM.Companion.(callback: (String) -> Unit) {
    // Int.MAX_VALUE as the count takes every system conversation in one page.
    RongIMClient.getInstance().getConversationListByPage(
        answer(callback) { list: List<Conversation> -> list.map { IMConversation(it) } },
        0, Int.MAX_VALUE, ConversationType.SYSTEM
    )
}

/** The first system conversation of the list (no data when there is none). */
val getSystemConversation = fun IM.Companion.(callback: (String) -> Unit) {
    RongIMClient.getInstance().getConversationListByPage(
        answer(callback) { list: List<Conversation> -> list.firstOrNull()?.let { IMConversation(it) } },
        0, 1, ConversationType.SYSTEM
    )
}

val getSystemAssignConversation = fun IM.Companion.(targetId: String, callback: (String) -> Unit) {
    RongIMClient.getInstance().getConversation(ConversationType.SYSTEM, targetId,
        answer(callback) { conversation: Conversation -> IMConversation(conversation) })
}

/** Takes the conversation off the list; its messages stay. */
val removeConversation = fun IM.Companion.(conversationType: String, targetId: String, callback: (String) -> Unit) {
    val type = typeOf(conversationType)
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    RongIMClient.getInstance().removeConversation(type, targetId, answer(callback) { removed: Boolean -> removed })
}

/**
 * Deletes the messages and answers their ids. Slots MessageBridge could not parse hold 0, which is no message's
 * id, so they are left out; all the others must be held, or nothing is deleted.
 */
val deleteMessages = fun IM.Companion.(messageIds: IntArray, callback: (String) -> Unit) {
    // For example, [5, 0, 7] becomes [5, 7]; input of only zeros sends an empty array.
    val ids = messageIds.filter { it != 0 }.toIntArray()
    // The SDK's Boolean is ignored; success answers the filtered ids.
    RongIMClient.getInstance().deleteMessages(ids, answer(callback) { _: Boolean -> ids })
}

val getTotalUnreadCount = fun IM.Companion.(callback: (String) -> Unit) {
    RongIMClient.getInstance().getTotalUnreadCount(answer(callback) { count: Int -> count })
}

/** Answers the do-not-disturb flag as now held. */
val setConversationNotificationStatus = fun IM.Companion.(
    conversationType: String,
    targetId: String,
    isNotDisturb: Boolean,
    callback: (String) -> Unit
) {
    val type = typeOf(conversationType)
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    val status = if (isNotDisturb) ConversationNotificationStatus.DO_NOT_DISTURB else ConversationNotificationStatus.NOTIFY
    // Answers the status the SDK reports back, not the one requested.
    RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status,
        answer(callback) { held: ConversationNotificationStatus -> held == ConversationNotificationStatus.DO_NOT_DISTURB })
}

/** Answers true when the conversation is set to do-not-disturb. */
val getConversationNotificationStatus = fun IM.Companion.(
    conversationType: String,
    targetId: String,
    callback: (String) -> Unit
) {
    val type = typeOf(conversationType)
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    RongIMClient.getInstance().getConversationNotificationStatus(type, targetId,
        answer(callback) { held: ConversationNotificationStatus -> held == ConversationNotificationStatus.DO_NOT_DISTURB })
}

val setConversationToTop = fun IM.Companion.(
    conversationType: String,
    targetId: String,
    isTop: Boolean,
    callback: (String) -> Unit
) {
    val type = typeOf(conversationType)
    if (type == null) {
        callback(unknownType(conversationType))
        return
    }
    RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, answer(callback) { top: Boolean -> top })
}

/** startTime is "HH:MM:SS", spanMinutes 1 to 1439. */
val setNotificationQuietHours = fun IM.Companion.(startTime: String, spanMinutes: Int, callback: (String) -> Unit) {
    // Answers the values that were sent, not values read back.
    RongIMClient.getInstance().setNotificationQuietHours(startTime, spanMinutes,
        done(callback, mapOf("startTime" to startTime, "spanMinutes" to spanMinutes)))
}

/** Answers {startTime, spanMinutes}; "" and 0 when none are set. */
val getNotificationQuietHours = fun IM.Companion.(callback: (String) -> Unit) {
    RongIMClient.getInstance().getNotificationQuietHours(object : RongIMClient.QuietHoursCallback {
        override fun onSuccess(startTime: String, spanMinutes: Int) =
            callback(ReturnData.returnSuccessJson(mapOf("startTime" to startTime, "spanMinutes" to spanMinutes)))

        override fun onError(code: ErrorCode) = callback(fail(code))
    })
}

val removeNotificationQuietHours = fun IM.Companion.(callback: (String) -> Unit) {
    RongIMClient.getInstance().removeNotificationQuietHours(done(callback, null))
}

/** Sends the read receipt for what targetId sent up to timeStamp and marks it read here. */
val sendReadReceipt = fun IM.Companion.(conversationType: String, targetId: String, timeStamp: Long) {
    val type = typeOf(conversationType)
    if (type == null) {
        Log.d(IM_TAG, "sendReadReceipt: unknown conversationType $conversationType")
        return
    }
    // Sending the receipt and clearing unread status here are separate calls; neither waits for
    // the other, and both log under the same label.
    RongIMClient.getInstance().sendReadReceiptMessage(type, targetId, timeStamp, logged("sendReadReceipt"))
    RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, timeStamp, logged("sendReadReceipt"))
}

/** Marks the system conversation's messages up to timeStamp read. */
val systemMessageIsRead = fun IM.Companion.(targetId: String, timeStamp: Long) {
    RongIMClient.getInstance().clearMessagesUnreadStatus(ConversationType.SYSTEM, targetId, timeStamp,
        logged("systemMessageIsRead"))
}

/** Marks the conversation's messages up to timeStamp read. */
val messageIsRead = fun IM.Companion.(conversationType: String, targetId: String, timeStamp: Long) {
    val type = typeOf(conversationType)
    if (type == null) {
        Log.d(IM_TAG, "messageIsRead: unknown conversationType $conversationType")
        return
    }
    RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, timeStamp, logged("messageIsRead"))
}

// The listener setters: each replaces IM's listener of that name (the system one is IM's own
// setOnReceiveSystemMessageListener).

val connectionStatusListener = fun IM.Companion.(listener: (Boolean) -> Unit) {
    // this. names IM's property; the bare name is this very value.
    this.connectionStatusListener = listener
}

val onReceiveMessageListenerAtConversationList = fun IM.Companion.(listener: (String) -> Unit) {
    this.onReceiveMessageListenerAtConversationList = listener
}

val onReceiveMessageBlockListener = fun IM.Companion.(listener: (String) -> Unit) {
    this.onReceiveMessageBlockListener = listener
}

val onReceiveDeleteMessageBlockListener = fun IM.Companion.(listener: (String) -> Unit) {
    this.onReceiveDeleteMessageBlockListener = listener
}

val OnRecallMessageListener = fun IM.Companion.(listener: (String) -> Unit) {
    this.OnRecallMessageListener = listener
}
