package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for Meizu push's RegisterStatus (not served / can't run on a JVM): a register result with
 * the push id.
 */
public class RegisterStatus extends BasicPushStatus {
    private final String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        super(code, message);
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{code='" + getCode() + "', message='" + getMessage() + "', pushId='" + pushId + "'}";
    }
}
