/*
 * Small static helpers: a debuggable check on the app's flags, a device serial that falls back to
 * an empty string, and rounded-corner clipping of a View through its outline.
 */
package com.cynerix.victory_android.utils.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Outline;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ToolsUtils {

    //是否 debug 版本（debuggable）
    public static boolean isDebugVersion(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    //设备序列号，读不到时为空串
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSERIAL() {
        String serial;
        try {
            // From API 26 Build.getSerial needs a phone-state permission and throws without it;
            // the catch turns that into the empty string.
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            serial = "";
        }
        // Build.UNKNOWN is what the platform reports when the serial is hidden, so it is treated
        // like a missing value.
        if (serial == null || Build.UNKNOWN.equals(serial)) {
            return "";
        }
        return serial;
    }

    //按 dp 给 View 切圆角
    public static void clipViewCornerByDp(View view, final int dp) {
        // The dp value becomes pixels once, at the view's current density; for example, 8 dp at
        // density 2.0 gives a 16 px radius.
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics());
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Width and height are read each time the outline is built, so the corners follow
                // later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
