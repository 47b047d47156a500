package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * Stand-in for RongCloud's TextMessage (not served / can't run on a JVM): a text with an optional extra, encoded
 * as {"content", "extra", "user"}.
 */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public TextMessage(byte[] data) {
        JSONObject json = decodeJSON(data);
        content = json.optString("content", null);
        extra = json.optString("extra", null);
    }

    public String getExtra() { return extra; }

    @Override
    public byte[] encode() {
        return encodeJSON("content", content, "extra", extra, "user", getJSONUserInfo());
    }
}
