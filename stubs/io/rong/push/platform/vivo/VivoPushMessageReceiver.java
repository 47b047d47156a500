package io.rong.push.platform.vivo;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Stand-in for RongCloud push's vivo receiver (not served / can't run on a JVM): hands the vivo token and clicked
 * notifications (title, text and the "pushData" parameter) to {@link PushManager}.
 */
public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushManager.getInstance().onReceiveToken(context, PushType.VIVO, regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        PushNotificationMessage notification = new PushNotificationMessage(message.getTitle(), message.getContent(),
                message.getParams().get("pushData"));
        PushManager.getInstance().onNotificationMessageClicked(context, null, PushType.VIVO, notification);
    }
}
