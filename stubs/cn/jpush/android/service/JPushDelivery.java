package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;

import java.util.List;

/**
 * Part of the JPush stand-in (no counterpart in the SDK): hands a result to the app's
 * JPushMessageReceiver. The receiver class is the one the app's manifest declares for
 * {@link JPushMessageReceiver#ACTION_RECEIVE_MESSAGE}; like a broadcast, each delivery gets a
 * fresh instance and runs later on the main thread. With no receiver declared the result is
 * dropped.
 */
public final class JPushDelivery {

    public interface Call {
        void on(JPushMessageReceiver receiver, Context context);
    }

    private JPushDelivery() {
    }

    public static void deliver(Context context, Call call) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            JPushMessageReceiver receiver = receiver(app);
            if (receiver != null) {
                call.on(receiver, app);
            } else {
                Log.w("JPush", "no receiver declared for " + JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
            }
        });
    }

    /**
     * A vendor channel's token reaches the app as command 10000 with "token" and "platform" (1
     * Xiaomi, 3 Meizu, 4 OPPO, 5 vivo) in extra; a failure carries the vendor's code and reason.
     */
    static void vendorToken(Context context, int platform, String token, int errorCode, String reason) {
        Bundle extra = null;
        if (errorCode == 0) {
            extra = new Bundle();
            extra.putString("token", token);
            extra.putInt("platform", platform);
        }
        final CmdMessage message = new CmdMessage(10000, errorCode, reason, extra);
        deliver(context, (r, c) -> r.onCommandResult(c, message));
    }

    private static JPushMessageReceiver receiver(Context context) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : found) {
            try {
                Class<?> type = Class.forName(info.activityInfo.name, true, context.getClassLoader());
                if (JPushMessageReceiver.class.isAssignableFrom(type)) {
                    return (JPushMessageReceiver) type.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                Log.w("JPush", "cannot create " + info.activityInfo.name, e);
            }
        }
        return null;
    }
}
