package io.rong.push;

import android.content.Context;

import io.rong.push.notification.PushNotificationMessage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for RongCloud push's PushManager (not served / can't run on a JVM): where vendor receivers hand what
 * their channel gave. It keeps each channel's token and passes tokens, errors, arrivals and clicks on to the
 * listener set with {@link RongPushClient#setPushEventListener}. Notifications are not drawn here.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private final Map<PushType, String> tokens = new EnumMap<>(PushType.class);

    public static PushManager getInstance() {
        return instance;
    }

    public void onReceiveToken(Context context, PushType pushType, String token) {
        tokens.put(pushType, token);
        PushEventListener listener = RongPushClient.getPushEventListener();
        if (listener != null) {
            listener.onThirdPartyPushState(pushType, "request_token", 0);
        }
    }

    public void onErrorResponse(Context context, PushType pushType, String action, long resultCode) {
        PushEventListener listener = RongPushClient.getPushEventListener();
        if (listener != null) {
            listener.onThirdPartyPushState(pushType, action, resultCode);
        }
    }

    /** The listener may take the notification over (pre... answers true); otherwise it is shown, then after... */
    public void onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message) {
        PushEventListener listener = RongPushClient.getPushEventListener();
        if (listener != null && !listener.preNotificationMessageArrived(context, pushType, message)) {
            listener.afterNotificationMessageArrived(context, pushType, message);
        }
    }

    /** channel: the vendor's notification channel, when it gave one. */
    public void onNotificationMessageClicked(Context context, String channel, PushType pushType,
                                             PushNotificationMessage message) {
        PushEventListener listener = RongPushClient.getPushEventListener();
        if (listener != null) {
            listener.onNotificationMessageClicked(context, pushType, message);
        }
    }
}
