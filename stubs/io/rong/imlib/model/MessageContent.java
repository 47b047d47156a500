package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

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
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        return new UserInfo(json.optString("id"), json.optString("name"), json.optString("portrait"));
    }

    public abstract byte[] encode();

    /** The JSON object data holds (an empty one when it holds none); its "user" object becomes the user info. */
    protected JSONObject decodeJSON(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                setUserInfo(parseJsonToUserInfo(user));
            }
            return json;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The keys and values, given in turn, as the bytes of a JSON object; null values are left out. */
    protected static byte[] encodeJSON(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Parcels the encoded bytes. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
