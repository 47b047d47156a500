package io.rong.push.core;

import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for RongCloud push's PushUtils (not served / can't run on a JVM): reads a vendor message's content,
 * a JSON object {"title", "content", "pushData"}, into a notification; content that is not a JSON object is not
 * one of Rong's and gives null.
 */
public class PushUtils {
    public static PushNotificationMessage transformToPushMessage(String content) {
        if (content == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            return new PushNotificationMessage(json.optString("title", null), json.optString("content", null),
                    json.optString("pushData", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
