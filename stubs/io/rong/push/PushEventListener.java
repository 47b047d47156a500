package io.rong.push;

import android.content.Context;

import io.rong.push.notification.PushNotificationMessage;

/**
 * Stand-in for RongCloud push's PushEventListener (not served / can't run on a JVM): what the app is told about
 * pushes, by {@link PushManager}.
 */
public interface PushEventListener {
    /** Before a notification is shown; true means the app shows it itself. */
    boolean preNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    void afterNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** true means the app handled the click itself. */
    boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    /** A vendor channel's state: action "request_token" with resultCode 0 when a token came, else its error. */
    void onThirdPartyPushState(PushType pushType, String action, long resultCode);
}
