package cn.jpush.android.api;

/**
 * Stand-in for the JPush Android SDK's NotificationMessage (not served / can't run on a JVM): a
 * notification that arrived or was opened; platform is the channel it came through (0 the push
 * service itself, 1 Xiaomi, 3 Meizu, 5 vivo).
 */
public class NotificationMessage {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
    public int platform;

    public NotificationMessage(String msgId, int notificationId, String notificationTitle,
                               String notificationContent, String notificationExtras, int platform) {
        this.msgId = msgId;
        this.notificationId = notificationId;
        this.notificationTitle = notificationTitle;
        this.notificationContent = notificationContent;
        this.notificationExtras = notificationExtras;
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationId=" + notificationId + ", title='"
                + notificationTitle + "', content='" + notificationContent + "', extras='" + notificationExtras
                + "', platform=" + platform + "}";
    }
}
