package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

/**
 * Stand-in for Meizu push's MzPushMessage (not served / can't run on a JVM): a notification from the
 * Meizu channel.
 */
public class MzPushMessage implements Serializable {
    private final int notifyId;
    private final String title;
    private final String content;
    private final String selfDefineContentString;

    public MzPushMessage(int notifyId, String title, String content, String selfDefineContentString) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{notifyId=" + notifyId + ", title='" + title + "', content='" + content
                + "', selfDefineContentString='" + selfDefineContentString + "'}";
    }
}
