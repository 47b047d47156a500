package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi push's MiPushMessage (not served / can't run on a JVM): a message from the
 * Xiaomi channel; notified tells a notification (shown, then clicked) from a pass-through one.
 */
public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;
    private final boolean notified;

    public MiPushMessage(String messageId, String title, String description, String content, boolean notified) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
        this.notified = notified;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId='" + messageId + "', title='" + title + "', description='" + description
                + "', content='" + content + "', notified=" + notified + "}";
    }
}
