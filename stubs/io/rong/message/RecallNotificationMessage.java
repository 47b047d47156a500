package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's RecallNotificationMessage (not served / can't run on a JVM): what a recalled message's
 * content becomes: who recalled it, when, and the type it had.
 */
@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private final String operatorId;
    private final long recallTime;
    private final String originalObjectName;

    /**
     * No byte[] constructor here, unlike RongCloud's class, so received bytes cannot rebuild it.
     */
    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
    }

    @Override
    public byte[] encode() {
        return encodeJSON("operatorId", operatorId, "recallTime", recallTime, "originalObjectName", originalObjectName);
    }
}
