package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * Stand-in for RongCloud's ImageMessage (not served / can't run on a JVM): a picture, encoded as {"imageUri",
 * "extra", "user"}. imageUri is the picture's file path; sending uploads that file.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private String imageUri;
    private String extra;

    public ImageMessage(byte[] data) {
        JSONObject json = decodeJSON(data);
        imageUri = json.optString("imageUri", null);
        extra = json.optString("extra", null);
    }

    public String getImageUri() { return imageUri; }
    public String getExtra() { return extra; }

    @Override
    public byte[] encode() {
        return encodeJSON("imageUri", imageUri, "extra", extra, "user", getJSONUserInfo());
    }
}
