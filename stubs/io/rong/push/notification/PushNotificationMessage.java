package io.rong.push.notification;

/**
 * Stand-in for RongCloud push's PushNotificationMessage (not served / can't run on a JVM): a push notification's
 * title, text and the data the sender attached.
 */
public class PushNotificationMessage {
    private final String pushTitle;
    private final String pushContent;
    private final String pushData;

    public PushNotificationMessage(String pushTitle, String pushContent, String pushData) {
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.pushData = pushData;
    }

    public String getPushData() {
        return pushData;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{pushTitle='" + pushTitle + "', pushContent='" + pushContent
                + "', pushData='" + pushData + "'}";
    }
}
