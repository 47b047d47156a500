package io.rong.common;

import android.util.Log;

/**
 * Stand-in for RongCloud's log helper RLog (not served / can't run on a JVM): writes to the Android log.
 */
public class RLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
