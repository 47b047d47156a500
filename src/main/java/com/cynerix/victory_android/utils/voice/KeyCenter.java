package com.cynerix.victory_android.utils.voice;

/**
 * The project's ZEGO AppID and AppSign: what CZego creates its engine with before Lua's "open"
 * has given any, and the AppID ZegoBridge's "open" falls back to. No keys ship in this tree, so
 * they are unset (0 and empty) until the project's own are put here.
 */
public class KeyCenter {
    private static final long APP_ID = 0L;
    private static final String APP_SIGN = "";

    /**
     * Boxed Long for callers that take an object. The value is a constant and never changes at run
     * time.
     */
    public static Long appID() {
        return APP_ID;
    }

    public static String appSign() {
        return APP_SIGN;
    }
}
