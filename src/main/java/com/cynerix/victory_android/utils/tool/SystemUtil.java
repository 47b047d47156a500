/*
 * Static lookups of package and device facts: package names come from the application context held
 * by MyApplication, and arm64 support comes from Build.
 */
package com.cynerix.victory_android.utils.tool;

import android.os.Build;

import com.cynerix.victory_android.appliation.MyApplication;

public class SystemUtil {

    //上报用的包标识（点击事件的 _package_）
    public static String getpackage() {
        return MyApplication.appContext.getPackageName();
    }

    //应用实际运行的包名
    public static String getPackageName() {
        return MyApplication.appContext.getApplicationInfo().packageName;
    }

    //设备是否支持 arm64-v8a："1" 支持，"0" 不支持
    public static String getCpuIsArm64() {
        // SUPPORTED_ABIS lists every ABI the device runs, so a 64-bit device that also runs 32-bit
        // code still returns "1".
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) {
                return "1";
            }
        }
        return "0";
    }
}
