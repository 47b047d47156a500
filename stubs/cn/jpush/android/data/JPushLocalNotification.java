package cn.jpush.android.data;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the JPush Android SDK's JPushLocalNotification (not served / can't run on a JVM): a
 * notification the app schedules itself; JPushInterface.addLocalNotification posts it at its
 * broadcast time (at once when that is unset or past).
 */
public class JPushLocalNotification {
    private long builderId;
    private String title;
    private String content;
    private String extras;
    private long notificationId;
    private long broadcastTime;

    public long getBuilderId() {
        return builderId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    /** Milliseconds since the epoch; 0 means at once. */
    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setBroadcastTime(Date date) {
        this.broadcastTime = date.getTime();
    }

    /** Local time; month runs 1 to 12. */
    public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        this.broadcastTime = calendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "JPushLocalNotification{notificationId=" + notificationId + ", builderId=" + builderId + ", title='"
                + title + "', content='" + content + "', extras='" + extras + "', broadcastTime=" + broadcastTime + "}";
    }
}
