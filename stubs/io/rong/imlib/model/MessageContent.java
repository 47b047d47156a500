package io.rong.imlib.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for RongCloud's MessageContent (not served / can't run on a JVM): the body of a message. A subclass
 * names its type with {@link io.rong.imlib.MessageTag}, encodes itself to JSON bytes, and has a constructor taking
 * those bytes, by which the receiving side rebuilds it. The sender's user info travels as a "user" object.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The user info as {"id", "name", "portrait"}, or null when there is none. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.put("name", userInfo.getName());
            json.put("portrait", userInfo.getPortraitUri());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /** Reads the object written by {@link #getJSONUserInfo()}. */
    public UserInfo parseJsonToUserInfo1(JSONObject json) {
        return new UserInfo(json.optString("id"), json.optString("name"), json.optString("portrait"));
    }

    public abstract byte[] encode();
}
