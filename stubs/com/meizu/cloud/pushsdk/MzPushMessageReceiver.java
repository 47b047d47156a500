package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for Meizu push's MzPushMessageReceiver (not served / can't run on a JVM): the base of the
 * app's Meizu receiver. The Meizu channel (a test or run) broadcasts to it:
 * {@link #ACTION_REGISTER_FEEDBACK} with {@link #EXTRA_PUSH_ID} (empty or missing: failed) runs
 * onRegisterStatus and onRegister; {@link #ACTION_UNREGISTER_FEEDBACK} with
 * {@link #EXTRA_SUCCESS} runs onUnRegisterStatus and onUnRegister; {@link #ACTION_MESSAGE} with a
 * String under {@link #EXTRA_MESSAGE} is pass-through, with an {@link MzPushMessage} under
 * {@link #EXTRA_NOTIFICATION} a notification that arrived, or was clicked when
 * {@link #EXTRA_CLICKED} is true.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String EXTRA_PUSH_ID = "pushId";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String EXTRA_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
            boolean ok = pushId != null && !pushId.isEmpty();
            onRegisterStatus(context, new RegisterStatus(ok ? BasicPushStatus.SUCCESS_CODE : "-1",
                    ok ? "register success" : "register failed", pushId));
            onRegister(context, pushId);
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            boolean ok = intent.getBooleanExtra(EXTRA_SUCCESS, false);
            onUnRegisterStatus(context, new UnRegisterStatus(ok ? BasicPushStatus.SUCCESS_CODE : "-1",
                    ok ? "unregister success" : "unregister failed", ok));
            onUnRegister(context, ok);
        } else if (ACTION_MESSAGE.equals(action)) {
            MzPushMessage notification = (MzPushMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION);
            if (notification != null) {
                if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                    onNotificationClicked(context, notification);
                } else {
                    onNotificationArrived(context, notification);
                }
            } else if (intent.getStringExtra(EXTRA_MESSAGE) != null) {
                onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
            }
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public void onMessage(Context context, String message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage message) {
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }

    /**
     * Never called here; the Meizu SDK calls it with switch status results.
     */
    public void onPushStatus(Context context, PushSwitchStatus status) {
    }

    public void onRegisterStatus(Context context, RegisterStatus status) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }

    /**
     * Like onSubAliasStatus, never called here; the Meizu SDK calls both with subscription
     * results.
     */
    public void onSubTagsStatus(Context context, SubTagsStatus status) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus status) {
    }

    /**
     * Never called here; the Meizu SDK calls it before showing a notification.
     */
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }
}
