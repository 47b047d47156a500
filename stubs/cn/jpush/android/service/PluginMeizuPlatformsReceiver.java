package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

/**
 * Stand-in for the JPush Android SDK's PluginMeizuPlatformsReceiver (not served / can't run on a
 * JVM): passes what the Meizu channel delivers on to the app's JPushMessageReceiver: the push id
 * of a successful register as command 10000 (platform 3), pass-through messages, notifications
 * arrived and opened.
 */
public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {

    private static final int PLATFORM = 3;

    /** The push id is passed on from onRegisterStatus, which comes with every register result. */
    @Override
    public void onRegister(Context context, String pushId) {
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        if (status != null && status.getPushId() != null && !status.getPushId().isEmpty()) {
            JPushDelivery.vendorToken(context, PLATFORM, status.getPushId(), 0, status.getMessage());
        }
    }

    @Override
    public void onMessage(Context context, String message) {
        final CustomMessage custom = new CustomMessage(null, null, message, null);
        JPushDelivery.deliver(context, (r, c) -> r.onMessage(c, custom));
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        final NotificationMessage notification = notification(message);
        JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageArrived(c, notification));
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        final NotificationMessage notification = notification(message);
        JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageOpened(c, notification));
    }

    private static NotificationMessage notification(MzPushMessage message) {
        return new NotificationMessage(String.valueOf(message.getNotifyId()), message.getNotifyId(),
                message.getTitle(), message.getContent(), message.getSelfDefineContentString(), PLATFORM);
    }
}
