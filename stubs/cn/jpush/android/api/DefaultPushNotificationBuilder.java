package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the JPush Android SDK's DefaultPushNotificationBuilder (not served / can't run on a
 * JVM): the look of the notifications the service posts: the app's icon, the title and the content,
 * cancelled when tapped.
 */
public class DefaultPushNotificationBuilder {

    Notification build(Context context, String channelId, String title, String content) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        int icon = context.getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .build();
    }
}
