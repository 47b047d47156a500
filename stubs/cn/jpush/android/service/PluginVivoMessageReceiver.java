package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;

/**
 * Stand-in for the JPush Android SDK's PluginVivoMessageReceiver (not served / can't run on a JVM):
 * passes what the vivo channel delivers on to the app's JPushMessageReceiver: the registration id
 * as command 10000 (platform 5), pass-through messages and opened notifications (parameters as a
 * JSON object).
 */
public class PluginVivoMessageReceiver extends OpenClientPushMessageReceiver {

    private static final int PLATFORM = 5;

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (regId != null && !regId.isEmpty()) {
            JPushDelivery.vendorToken(context, PLATFORM, regId, 0, null);
        }
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        final CustomMessage custom = new CustomMessage(String.valueOf(message.getMsgId()), null,
                message.getMessage(), new JSONObject(message.getParams()).toString());
        JPushDelivery.deliver(context, (r, c) -> r.onMessage(c, custom));
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        final NotificationMessage notification = new NotificationMessage(String.valueOf(message.getMsgId()),
                (int) message.getMsgId(), message.getTitle(), message.getContent(),
                new JSONObject(message.getParams()).toString(), PLATFORM);
        JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageOpened(c, notification));
    }
}
