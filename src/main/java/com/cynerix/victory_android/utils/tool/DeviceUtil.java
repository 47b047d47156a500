/*
 * Collects device and app facts: the current activity from MyActivityManager, this package's
 * version, hardware identifiers, the first local IPv4 address and the screen size. The version,
 * identifier and address lookups return an empty string or 0 instead of null when nothing can be
 * read. getDeviceId reports its result through OnDeviceIdListener rather than returning it.
 */
package com.cynerix.victory_android.utils.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cynerix.victory_android.manager.MyActivityManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {

    public interface OnDeviceIdListener {
        /**
         * @param deviceId  the advertising id (oaid), null when none could be read
         * @param isSupport whether the device offers an oaid
         */
        void onSuccess(String deviceId, boolean isSupport);
    }

    //当前显示的 Activity（MyApplication 在 create/resume 时记录）
    public static Activity getCurrentActivity() {
        return MyActivityManager.getInstance().getCurrentActivity();
    }

    //栈顶 Activity
    public static Activity getTopActivity() {
        // Returns the same activity as getCurrentActivity.
        return MyActivityManager.getInstance().getCurrentActivity();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Reads the int versionCode field, and gives 0 when package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests the basic PackageInfo, which is enough for the version name and
            // code; a lookup failure yields null for both callers.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    //需要手机状态权限，没有权限或系统不允许时返回空串
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getImei exists from Android O; earlier versions use getDeviceId. Without the
                // phone-state permission these throw SecurityException, and the catch turns that
                // into an empty string.
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        return imei == null ? "" : imei;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A null from Settings.Secure becomes an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    //系统版本号，如 "10"
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    //本机第一个非回环 IPv4 地址，没有网络时为空串
    public static String getLocalIpAddress(Context context) {
        try {
            // getNetworkInterfaces can return null; Collections.list then throws, and the catch
            // returns an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped; the first match in enumeration
                    // order is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    //屏幕宽（像素）
    public static int windowW() {
        // Uses the system Resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    //屏幕高（像素）
    public static int windowH() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads the device's advertising id (oaid). The app bundles no oaid provider, so the listener
     * is told at once that none is offered: a null id, not supported.
     */
    public static void getDeviceId(Context context, OnDeviceIdListener listener) {
        if (listener != null) {
            // Answers synchronously, on the caller's thread, with no id; a null listener is
            // ignored.
            listener.onSuccess(null, false);
        }
    }
}
