package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

/**
 * Stand-in for vivo push's OpenClientPushMessageReceiver (not served / can't run on a JVM): the base
 * of vivo receivers. The vivo channel (a test or run) broadcasts {@link #ACTION_RECEIVE} with a
 * registration id under {@link #EXTRA_REG_ID} (onReceiveRegId), an {@link UnvarnishedMessage} under
 * {@link #EXTRA_TRANSMISSION} (onTransmissionMessage) or a clicked {@link UPSNotificationMessage}
 * under {@link #EXTRA_NOTIFICATION} (onNotificationMessageClicked).
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "regId";
    public static final String EXTRA_TRANSMISSION = "transmission";
    public static final String EXTRA_NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        }
        UnvarnishedMessage transmission = (UnvarnishedMessage) intent.getSerializableExtra(EXTRA_TRANSMISSION);
        if (transmission != null) {
            onTransmissionMessage(context, transmission);
        }
        UPSNotificationMessage notification = (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION);
        if (notification != null) {
            onNotificationMessageClicked(context, notification);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
