package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for vivo push's UPSNotificationMessage (not served / can't run on a JVM): a notification
 * from the vivo channel, with its custom parameters.
 */
public class UPSNotificationMessage implements Serializable {
    private final long msgId;
    private final String title;
    private final String content;
    private final HashMap<String, String> params;

    public UPSNotificationMessage(long msgId, String title, String content, Map<String, String> params) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{msgId=" + msgId + ", title='" + title + "', content='" + content
                + "', params=" + params + "}";
    }
}
