package com.cynerix.victory_android.utils.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive: MyApplication adds each one when it is created and takes it out
 * with finishActivity once it is destroyed.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // A second add of the same activity is ignored, so a single finishActivity always takes it
        // out again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    //已结束的活动移出列表
    public static void finishActivity(Activity activity) {
        activities.remove(activity);
    }
}
