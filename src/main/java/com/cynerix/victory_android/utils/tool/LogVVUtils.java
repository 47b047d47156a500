/*
 * Gates debug logging: one shared instance sends messages to Android's log only while its switch
 * is on. The switch starts from the application's debug flag and can be changed at runtime with
 * IsLog.
 */
package com.cynerix.victory_android.utils.tool;

import android.util.Log;

import com.cynerix.victory_android.appliation.MyApplication;

public class LogVVUtils {
    private boolean isPri;

    private LogVVUtils() {
        if (MyApplication.iSdebugVersion) {
            isPri = true;
        } else {
            isPri = false;
        }
    }

    public final static LogVVUtils getInstance() {
        return LogVVUtilsHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built when getInstance is first called, and class
     * initialization ensures it is created only once.
     */
    private static class LogVVUtilsHolder {
        private final static LogVVUtils INSTANCE = new LogVVUtils();
    }

    public void IsLog(Boolean enabled) {
        isPri = enabled;
    }

    public void d(String msg) {
        if (isPri)
            Log.d("极光推送 ", msg);
    }

    public void d(String TG, String msg) {
        if (isPri)
            Log.d(TG, msg);
    }

    public void d(String TG, String msg, String detail) {
        if (isPri)
            Log.d(TG, msg + "   " + detail);
    }
}
