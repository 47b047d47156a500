package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for Meizu push's PushSwitchStatus (not served / can't run on a JVM): the notification and pass-through switches; the receivers here only
 * pass it on.
 */
public class PushSwitchStatus extends BasicPushStatus {
    public PushSwitchStatus(String code, String message) {
        super(code, message);
    }
}
