package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * Stand-in for Meizu push's BasicPushStatus (not served / can't run on a JVM): code ("200" on
 * success) and message shared by the status results.
 */
public class BasicPushStatus implements Serializable {
    public static final String SUCCESS_CODE = "200";

    private final String code;
    private final String message;

    public BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code='" + code + "', message='" + message + "'}";
    }
}
