package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's Conversation (not served / can't run on a JVM): a snapshot of one conversation of the
 * connected user, with its latest message (null when all were deleted), unread count and flags.
 */
public class Conversation {
    /**
     * Only three conversation types here; RongCloud's enum also has others, such as DISCUSSION and
     * CHATROOM.
     */
    public enum ConversationType { PRIVATE, GROUP, SYSTEM }

    public enum ConversationNotificationStatus { DO_NOT_DISTURB, NOTIFY }

    private final ConversationType conversationType;
    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;
    private final boolean top;
    private final ConversationNotificationStatus notificationStatus;

    public Conversation(ConversationType conversationType, String targetId, Message latestMessage,
                        int unreadMessageCount, boolean top, ConversationNotificationStatus notificationStatus) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
        this.top = top;
        this.notificationStatus = notificationStatus;
    }

    public ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public Message getLatestMessage() { return latestMessage; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public boolean isTop() { return top; }
    public ConversationNotificationStatus getNotificationStatus() { return notificationStatus; }
    /** The latest message's time, 0 when there is none. */
    public long getSentTime() { return latestMessage == null ? 0 : latestMessage.getSentTime(); }
}
