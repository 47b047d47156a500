package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for vivo push's UnvarnishedMessage (not served / can't run on a JVM): a pass-through
 * message from the vivo channel.
 */
public class UnvarnishedMessage implements Serializable {
    private final long msgId;
    private final String message;
    private final HashMap<String, String> params;

    public UnvarnishedMessage(long msgId, String message, Map<String, String> params) {
        this.msgId = msgId;
        this.message = message;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "UnvarnishedMessage{msgId=" + msgId + ", message='" + message + "', params=" + params + "}";
    }
}
