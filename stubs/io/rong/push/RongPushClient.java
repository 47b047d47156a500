package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

/**
 * Stand-in for RongCloud push's RongPushClient (not served / can't run on a JVM): keeps the push configuration
 * and the app's listener, which {@link PushManager} tells about tokens, notifications and clicks.
 */
public class RongPushClient {
    private static PushConfig pushConfig;
    private static PushEventListener pushEventListener;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static void setPushEventListener(PushEventListener listener) {
        pushEventListener = listener;
    }

    public static PushEventListener getPushEventListener() {
        return pushEventListener;
    }
}
