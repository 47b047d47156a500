/*
 * Two pixel measures for layout: the navigation bar height declared by the system dimension
 * resource, whether or not the bar is shown, and the height the activity's content gets.
 */
package com.cynerix.victory_android.utils.tool.navigationbarutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    //系统定义的底部导航栏高度（像素），没有定义时为 0
    public static int getNavigationBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    //屏幕内容区域高度：内容 View 的高度，尚未布局时取窗口可见区域高度
    public static int getScreenContentHeight(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // Before the first layout pass the content view reports height 0, so the window's visible
        // display frame is used instead.
        if (content != null && content.getHeight() > 0) {
            return content.getHeight();
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }
}
