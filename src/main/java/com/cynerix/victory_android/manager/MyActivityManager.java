package com.cynerix.victory_android.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity in front. MyApplication sets it on every create and resume; it is held
 * weakly so a destroyed activity is not kept alive.
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    /**
     * Null before any activity has been set, or once the one last set has been garbage collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        // Each call replaces the reference; passing null clears it.
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
