package com.cynerix.victory_android.utils.tool.navigationbarutils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowInsets;

public class NavigationBarUtil {

    /**
     * Height of the navigation bar that is shown now: 0 on a full-screen (gesture) phone or when
     * the bar is hidden. In landscape the bar may sit at a side; its width is returned then.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                // The largest of the bottom, left and right insets is taken. Example: bottom 0 and
                // right 126 in landscape gives 126.
                return Math.max(insets.getStableInsetBottom(),
                        Math.max(insets.getStableInsetLeft(), insets.getStableInsetRight()));
            }
        }
        // Not attached yet: the bar takes what the real display has beyond the usable area.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Example: real 1080x2340 and usable 1080x2214 gives 126. The status bar lies inside the
        // usable area, so it is not counted.
        int bar = Math.max(real.heightPixels - usable.heightPixels, real.widthPixels - usable.widthPixels);
        return Math.max(bar, 0);
    }
}
