package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for Meizu push's SubTagsStatus (not served / can't run on a JVM): a tag subscription result; the receivers here only
 * pass it on.
 */
public class SubTagsStatus extends BasicPushStatus {
    public SubTagsStatus(String code, String message) {
        super(code, message);
    }
}
