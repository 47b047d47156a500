package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for Meizu push's UnRegisterStatus (not served / can't run on a JVM): an unregister result.
 */
public class UnRegisterStatus extends BasicPushStatus {
    private final boolean isUnRegisterSuccess;

    public UnRegisterStatus(String code, String message, boolean isUnRegisterSuccess) {
        super(code, message);
        this.isUnRegisterSuccess = isUnRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() {
        return isUnRegisterSuccess;
    }
}
