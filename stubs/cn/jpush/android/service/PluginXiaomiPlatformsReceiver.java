package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Stand-in for the JPush Android SDK's PluginXiaomiPlatformsReceiver (not served / can't run on a
 * JVM): passes what the Xiaomi channel delivers on to the app's JPushMessageReceiver: the register
 * token as command 10000 (platform 1), pass-through messages, notifications arrived and opened.
 */
public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {

    private static final int PLATFORM = 1;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        String token = arguments != null && !arguments.isEmpty() ? arguments.get(0) : null;
        if (message.getResultCode() != 0) {
            JPushDelivery.vendorToken(context, PLATFORM, null, (int) message.getResultCode(), message.getReason());
        } else if (token != null && !token.isEmpty()) {
            JPushDelivery.vendorToken(context, PLATFORM, token, 0, message.getReason());
        }
    }

    /** The register command is handled in onReceiveRegisterResult; other commands concern only Xiaomi. */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        final CustomMessage custom = new CustomMessage(message.getMessageId(), message.getTitle(),
                message.getContent(), null);
        JPushDelivery.deliver(context, (r, c) -> r.onMessage(c, custom));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        final NotificationMessage notification = notification(message);
        JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageArrived(c, notification));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        final NotificationMessage notification = notification(message);
        JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageOpened(c, notification));
    }

    private static NotificationMessage notification(MiPushMessage message) {
        return new NotificationMessage(message.getMessageId(), 0, message.getTitle(), message.getDescription(),
                message.getContent(), PLATFORM);
    }
}
