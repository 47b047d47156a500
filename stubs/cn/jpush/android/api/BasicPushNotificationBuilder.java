package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the JPush Android SDK's BasicPushNotificationBuilder (not served / can't run on a
 * JVM): a notification look registered under a builder id; it builds with the context it was made
 * with.
 */
public class BasicPushNotificationBuilder extends DefaultPushNotificationBuilder {
    private final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }

    @Override
    Notification build(Context context, String channelId, String title, String content) {
        return super.build(this.context != null ? this.context : context, channelId, title, content);
    }
}
