/*
 * A static in-memory store in this stub plays both the RongCloud IM client and its server, unlike
 * the real SDK, which talks to RongCloud's servers and keeps history in a local database. The
 * state is static and shared by every caller: the registered content types, all users with their
 * messages, and the connected user. init has to run before connect. Sending goes through attach,
 * which stores the sender's copy, and then deliver, which stores the receiver's copy or refuses
 * the send. Every query reads only the connected user's data.
 */
package io.rong.imlib;

import io.rong.imlib.model.BlockedMessageInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Stand-in for RongCloud's IM client RongIMClient (not served / can't run on a JVM). It is the IM server as well:
 * for the running app it keeps in memory every user's messages, conversations (read state, top and notification
 * flags), blacklist and quiet hours. A token names its user. A sent message is stored for its sender and, rebuilt
 * from its encoded bytes, for its receiver (the target of a private or system conversation; group messages have no
 * receiver here); when the receiver is the connected user, that is a message to one's own id, the receive listener
 * gets it. A receiver whose blacklist holds the sender refuses the message. Queries answer from what is held: an
 * unknown id is an error. Callbacks and listeners run before the call returns, on the caller's thread.
 */
public class RongIMClient {

    public enum ErrorCode {
        NOT_INIT(33001, "init has not been called"),
        PARAMETER_ERROR(33003, "parameter error"),
        NOT_CONNECTED(30001, "not connected"),
        TOKEN_INCORRECT(31004, "token incorrect"),
        MESSAGE_NOT_FOUND(34001, "no such message"),
        CONVERSATION_NOT_FOUND(34002, "no such conversation"),
        NOT_IN_BLACKLIST(34003, "user is not in the blacklist"),
        REJECTED_BY_BLACKLIST(34004, "rejected by the receiver's blacklist"),
        RECALL_NOT_ALLOWED(34005, "only a sent message of one's own can be recalled"),
        UPLOAD_FAILED(34006, "media file could not be read");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() { return value; }
        public String getMessage() { return message; }
    }

    public enum BlacklistStatus { IN_BLACK_LIST, NOT_IN_BLACK_LIST }

    public interface ConnectCallback {
        void onSuccess(String userId);
        void onError(ErrorCode code);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(ErrorCode code);
    }

    public interface OperationCallback {
        void onSuccess();
        void onError(ErrorCode code);
    }

    public interface SendMessageCallback {
        /** The message is stored (it has its messageId) and about to go out. */
        void onAttached(Message message);
        void onSuccess(Message message);
        void onError(Message message, ErrorCode code);
    }

    public interface SendMediaMessageCallback extends SendMessageCallback {
        /** Upload progress in percent. */
        void onProgress(Message message, int progress);
    }

    public interface QuietHoursCallback {
        /** startTime is "" and spanMinutes 0 when none are set. */
        void onSuccess(String startTime, int spanMinutes);
        void onError(ErrorCode code);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, DISCONNECTED, SIGN_OUT }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        void onReceived(Message message, int left);
    }

    public interface OnRecallMessageListener {
        void onMessageRecalled(Message message, RecallNotificationMessage notification);
    }

    /** Told when a message the connected user sent is refused by the server. */
    public interface MessageBlockListener {
        void onMessageBlock(BlockedMessageInfo info);
    }

    private static final class Entry {
        final ConversationType type;
        final String targetId;
        boolean top;
        ConversationNotificationStatus status = ConversationNotificationStatus.NOTIFY;

        Entry(ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final class User {
        final String id;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Entry> conversations = new LinkedHashMap<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        String quietStart = "";
        int quietSpan;

        User(String id) {
            this.id = id;
        }

        void add(Message message) {
            messages.add(message);
            String key = key(message.getConversationType(), message.getTargetId());
            if (!conversations.containsKey(key)) {
                conversations.put(key, new Entry(message.getConversationType(), message.getTargetId()));
            }
        }

        Message find(int messageId) {
            for (Message message : messages) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
            return null;
        }

        List<Message> of(Entry entry) {
            List<Message> list = new ArrayList<>();
            for (Message message : messages) {
                if (message.getConversationType() == entry.type && message.getTargetId().equals(entry.targetId)) {
                    list.add(message);
                }
            }
            return list;
        }

        Conversation snapshot(Entry entry) {
            List<Message> list = of(entry);
            int unread = 0;
            for (Message message : list) {
                if (isUnread(message)) {
                    unread++;
                }
            }
            Message latest = list.isEmpty() ? null : list.get(list.size() - 1);
            return new Conversation(entry.type, entry.targetId, latest, unread, entry.top, entry.status);
        }
    }

    private static final RongIMClient instance = new RongIMClient();
    private static final Pattern TIME = Pattern.compile("([01]\\d|2[0-3]):([0-5]\\d):([0-5]\\d)");

    private static String appKey;
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static final Map<String, User> users = new HashMap<>();
    private static User current;
    private static int lastMessageId;
    private static long lastTime;

    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;
    private static OnRecallMessageListener recallListener;
    private static MessageBlockListener blockListener;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Keeps the app key and registers the built-in message types. */
    public static void init(String key) {
        appKey = key;
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(RecallNotificationMessage.class);
    }

    /** Registers a content class by its {@link MessageTag}; it needs a constructor taking the encoded bytes. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallListener = listener;
    }

    public static void setMessageBlockListener(MessageBlockListener listener) {
        blockListener = listener;
    }

    /** Connects as the user the token names; a connection as another user is closed first. */
    public static void connect(String token, ConnectCallback callback) {
        // This stub accepts any non-empty token and uses it as the user id, unlike the real SDK,
        // which sends the token to the RongCloud server to be checked and gets the user id back
        // from it.
        if (appKey == null) {
            callback.onError(ErrorCode.NOT_INIT);
            return;
        }
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCode.TOKEN_INCORRECT);
            return;
        }
        if (current != null && current.id.equals(token)) {
            callback.onSuccess(current.id);
            return;
        }
        // This stub connects at once and fires CONNECTED before connect returns, with no network,
        // no reconnecting, and none of the real SDK's intermediate statuses.
        instance.disconnect();
        current = user(token);
        status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(current.id);
    }

    public void disconnect() {
        if (current != null) {
            current = null;
            status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void logout() {
        if (current != null) {
            current = null;
            status(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
        }
    }

    /**
     * pushContent and pushData are what the receiver's notification would show while offline; the receivers
     * here are never offline devices, so they go nowhere.
     */
    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        // Here onAttached, onSuccess or onError all run before sendMessage returns. In the real
        // SDK these callbacks come later, after the server has answered.
        ErrorCode error = attach(message);
        if (error != null) {
            callback.onError(message, error);
            return;
        }
        callback.onAttached(message);
        deliver(message, callback);
    }

    /** Sends an image message, uploading its file first with progress in percent of the file's size. */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 SendMediaMessageCallback callback) {
        boolean image = message.getContent() instanceof ImageMessage
                && ((ImageMessage) message.getContent()).getImageUri() != null;
        ErrorCode error = image ? attach(message) : ErrorCode.PARAMETER_ERROR;
        if (error != null) {
            callback.onError(message, error);
            return;
        }
        callback.onAttached(message);
        String uri = ((ImageMessage) message.getContent()).getImageUri();
        // The upload in this stub only reads the local file to report progress; nothing is sent
        // anywhere, unlike the real SDK, which uploads the file to RongCloud's file storage.
        File file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        try (InputStream in = new FileInputStream(file)) {
            long total = file.length();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                done += n;
                callback.onProgress(message, (int) (done * 100 / total));
            }
        } catch (IOException e) {
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, ErrorCode.UPLOAD_FAILED);
            return;
        }
        deliver(message, callback);
    }

    /** Replaces a sent message's content, for its sender and its receiver, by a recall notification. */
    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        Message held = current.find(message.getMessageId());
        if (held == null) {
            callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
            return;
        }
        if (held.getMessageDirection() != Message.MessageDirection.SEND || held.getUId() == null
                || held.getContent() instanceof RecallNotificationMessage) {
            callback.onError(ErrorCode.RECALL_NOT_ALLOWED);
            return;
        }
        // Here the recall is applied right away to the copies held by every user in memory. In the
        // real SDK the server relays the recall to the other side.
        RecallNotificationMessage notification = new RecallNotificationMessage(current.id, now(), held.getObjectName());
        List<Message> recalledHere = new ArrayList<>();
        for (User user : users.values()) {
            for (Message copy : user.messages) {
                if (held.getUId().equals(copy.getUId())) {
                    copy.setContent(notification);
                    copy.setObjectName(objectName(RecallNotificationMessage.class));
                    if (user == current && copy.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                        recalledHere.add(copy);
                    }
                }
            }
        }
        callback.onSuccess(notification);
        for (Message copy : recalledHere) {
            if (recallListener != null) {
                recallListener.onMessageRecalled(copy, notification);
            }
        }
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        Message message = current.find(messageId);
        if (message == null) {
            callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
        } else {
            callback.onSuccess(message);
        }
    }

    public void getMessageByUid(String uid, ResultCallback<Message> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        for (Message message : current.messages) {
            if (uid.equals(message.getUId())) {
                callback.onSuccess(message);
                return;
            }
        }
        callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
    }

    /** Up to count messages older than oldestMessageId (all when it is 0 or less), newest first. */
    public void getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        // This stub answers local and remote history from the same in-memory list, unlike the real
        // SDK, where getHistoryMessages reads the local database and getRemoteHistoryMessages asks
        // the server.
        newestFirst(type, targetId, count, m -> oldestMessageId <= 0 || m.getMessageId() < oldestMessageId, callback);
    }

    /** Up to count messages the server holds sent before dateTime (all when it is 0 or less), newest first. */
    public void getRemoteHistoryMessages(ConversationType type, String targetId, long dateTime, int count,
                                         ResultCallback<List<Message>> callback) {
        newestFirst(type, targetId, count, m -> dateTime <= 0 || m.getSentTime() < dateTime, callback);
    }

    /** Up to count of the conversation's messages that pass wanted, newest first. */
    private void newestFirst(ConversationType type, String targetId, int count, Predicate<Message> wanted,
                             ResultCallback<List<Message>> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Message> all = current.of(new Entry(type, targetId));
        List<Message> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
            if (wanted.test(all.get(i))) {
                page.add(all.get(i));
            }
        }
        callback.onSuccess(page);
    }

    /** Deletes all the messages, or none when one of the ids is not held. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        if (messageIds.length == 0) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        List<Message> found = new ArrayList<>();
        for (int id : messageIds) {
            Message message = current.find(id);
            if (message == null) {
                callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
                return;
            }
            found.add(message);
        }
        current.messages.removeAll(found);
        callback.onSuccess(true);
    }

    /** Removes the conversation from the list; its messages stay, and a new message brings it back. */
    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Entry entry = entry(type, targetId, callback);
        if (entry != null) {
            current.conversations.remove(key(type, targetId));
            callback.onSuccess(true);
        }
    }

    public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Entry entry = entry(type, targetId, callback);
        if (entry != null) {
            callback.onSuccess(current.snapshot(entry));
        }
    }

    /**
     * Up to count conversations of the given types whose latest message is older than timeStamp (all when it is
     * 0 or less), the top ones first, each part newest first.
     */
    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timeStamp, int count,
                                          ConversationType... types) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        List<ConversationType> wanted = Arrays.asList(types);
        List<Conversation> list = new ArrayList<>();
        for (Entry entry : current.conversations.values()) {
            Conversation conversation = current.snapshot(entry);
            if (wanted.contains(entry.type) && (timeStamp <= 0 || conversation.getSentTime() < timeStamp)) {
                list.add(conversation);
            }
        }
        list.sort((a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(list.size() > count ? new ArrayList<>(list.subList(0, count)) : list);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        int total = 0;
        for (Entry entry : current.conversations.values()) {
            total += current.snapshot(entry).getUnreadMessageCount();
        }
        callback.onSuccess(total);
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId,
                                                  ConversationNotificationStatus status,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        Entry entry = entry(type, targetId, callback);
        if (entry != null) {
            entry.status = status;
            callback.onSuccess(entry.status);
        }
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        Entry entry = entry(type, targetId, callback);
        if (entry != null) {
            callback.onSuccess(entry.status);
        }
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        Entry entry = entry(type, targetId, callback);
        if (entry != null) {
            entry.top = isTop;
            callback.onSuccess(entry.top);
        }
    }

    /** The connected user's blacklist; the users in it can't send to the connected user. */
    public void addToBlacklist(String userId, OperationCallback callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else if (userId == null || userId.isEmpty()) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        } else {
            current.blacklist.add(userId);
            callback.onSuccess();
        }
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else if (!current.blacklist.remove(userId)) {
            callback.onError(ErrorCode.NOT_IN_BLACKLIST);
        } else {
            callback.onSuccess();
        }
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(current.blacklist.contains(userId)
                    ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST);
        }
    }

    public void getBlacklist(ResultCallback<List<String>> callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(new ArrayList<>(current.blacklist));
        }
    }

    /** startTime is "HH:MM:SS"; spanMinutes runs from 1 to 1439. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else if (startTime == null || !TIME.matcher(startTime).matches() || spanMinutes < 1 || spanMinutes > 1439) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        } else {
            current.quietStart = startTime;
            current.quietSpan = spanMinutes;
            callback.onSuccess();
        }
    }

    public void getNotificationQuietHours(QuietHoursCallback callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(current.quietStart, current.quietSpan);
        }
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        if (current == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            current.quietStart = "";
            current.quietSpan = 0;
            callback.onSuccess();
        }
    }

    /**
     * Tells the other user of a private conversation that the connected user has read what they sent up to
     * timestamp: those of their sent copies become READ.
     */
    public void sendReadReceiptMessage(ConversationType type, String targetId, long timestamp,
                                       OperationCallback callback) {
        if (type != ConversationType.PRIVATE) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (entry(type, targetId, callback) == null) {
            return;
        }
        for (Message message : user(targetId).messages) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND
                    && message.getConversationType() == type && message.getTargetId().equals(current.id)
                    && message.getSentStatus() == Message.SentStatus.SENT && message.getSentTime() <= timestamp) {
                message.setSentStatus(Message.SentStatus.READ);
            }
        }
        callback.onSuccess();
    }

    /** Marks the conversation's received messages up to timestamp as read. */
    public void clearMessagesUnreadStatus(ConversationType type, String targetId, long timestamp,
                                          OperationCallback callback) {
        Entry entry = entry(type, targetId, callback);
        if (entry == null) {
            return;
        }
        for (Message message : current.of(entry)) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getSentTime() <= timestamp) {
                message.setRead(true);
            }
        }
        callback.onSuccess();
    }

    // ---- the server's part

    private static User user(String id) {
        User user = users.get(id);
        if (user == null) {
            user = new User(id);
            users.put(id, user);
        }
        return user;
    }

    private static String key(ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private static String objectName(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    private static boolean isUnread(Message message) {
        Class<? extends MessageContent> type = messageTypes.get(message.getObjectName());
        return message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead()
                && type != null && (type.getAnnotation(MessageTag.class).flag() & MessageTag.ISCOUNTED) != 0;
    }

    /** Times are unique and rising, so paging by time never skips or repeats. */
    private static long now() {
        // Times come from this device's clock and are pushed forward by at least 1 ms per call. If
        // the clock reads 1000 twice, the calls give 1000 and then 1001. The real SDK takes sent
        // times from the server.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static void status(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    /** The connected user's conversation, or null after telling the callback why there is none. */
    private static Entry entry(ConversationType type, String targetId, Object callback) {
        ErrorCode error = null;
        Entry entry = null;
        if (current == null) {
            error = ErrorCode.NOT_CONNECTED;
        } else {
            entry = current.conversations.get(key(type, targetId));
            if (entry == null) {
                error = ErrorCode.CONVERSATION_NOT_FOUND;
            }
        }
        if (error != null) {
            if (callback instanceof ResultCallback) {
                ((ResultCallback<?>) callback).onError(error);
            } else {
                ((OperationCallback) callback).onError(error);
            }
        }
        return entry;
    }

    /** Stores an outgoing message for the connected user; null when it may go out. */
    private static ErrorCode attach(Message message) {
        if (current == null) {
            return ErrorCode.NOT_CONNECTED;
        }
        if (message.getTargetId() == null || message.getTargetId().isEmpty() || message.getConversationType() == null
                || message.getContent() == null) {
            return ErrorCode.PARAMETER_ERROR;
        }
        String objectName = objectName(message.getContent().getClass());
        if (objectName == null || !messageTypes.containsKey(objectName)) {
            return ErrorCode.PARAMETER_ERROR;
        }
        message.setObjectName(objectName);
        message.setMessageId(++lastMessageId);
        message.setSenderUserId(current.id);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(now());
        current.add(message);
        return null;
    }

    /** The server's side of a send: refuse it, or give it a uid and store the receiver's copy. */
    private static void deliver(Message message, SendMessageCallback callback) {
        User sender = current;
        User receiver = message.getConversationType() == ConversationType.GROUP ? null : user(message.getTargetId());
        if (receiver != null && receiver.blacklist.contains(sender.id)) {
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, ErrorCode.REJECTED_BY_BLACKLIST);
            if (blockListener != null) {
                blockListener.onMessageBlock(new BlockedMessageInfo(message.getConversationType(),
                        message.getTargetId(), message.getMessageId()));
            }
            return;
        }
        // This stub makes the UId locally from a random UUID, where the real SDK gets the message
        // UId from the server.
        message.setUId(UUID.randomUUID().toString());
        message.setSentStatus(Message.SentStatus.SENT);
        callback.onSuccess(message);
        if (receiver == null) {
            return;
        }
        Message copy = Message.obtain(sender.id, message.getConversationType(),
                decode(message.getObjectName(), message.getContent().encode()));
        copy.setMessageId(++lastMessageId);
        copy.setUId(message.getUId());
        copy.setSenderUserId(sender.id);
        copy.setObjectName(message.getObjectName());
        copy.setMessageDirection(Message.MessageDirection.RECEIVE);
        copy.setSentStatus(Message.SentStatus.SENT);
        copy.setSentTime(message.getSentTime());
        copy.setReceivedTime(now());
        receiver.add(copy);
        if (receiver == current && receiveListener != null) {
            receiveListener.onReceived(copy, 0);
        }
    }

    private static MessageContent decode(String objectName, byte[] data) {
        try {
            return messageTypes.get(objectName).getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(objectName + " has no constructor taking the encoded bytes", e);
        }
    }
}
