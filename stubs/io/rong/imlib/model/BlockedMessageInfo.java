package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's BlockedMessageInfo (not served / can't run on a JVM): a message the server refused to
 * deliver, because the receiver has the sender in their blacklist.
 */
public class BlockedMessageInfo {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final int messageId;

    public BlockedMessageInfo(Conversation.ConversationType conversationType, String targetId, int messageId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    /** The sender's local id of the refused message. */
    public int getMessageId() { return messageId; }
}
