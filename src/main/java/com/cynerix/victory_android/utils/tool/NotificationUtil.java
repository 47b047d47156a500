/*
 * Reads device state for notification handling: the current ringer mode, and whether this app is
 * out of the foreground. isInBackground treats a null context or a missing process list as
 * background, and chooses its check by platform level.
 */
package com.cynerix.victory_android.utils.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import io.rong.common.RLog;

import java.util.List;

public class NotificationUtil {

    public static int getRingerMode(Context context) {
        AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Returns one of AudioManager's ringer mode constants, such as silent, vibrate or normal.
        return mAudioManager.getRingerMode();
    }
    public static boolean isInBackground(Context context) {
        if (context!=null) {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Above API 20 the running app processes are scanned. On older releases the top
            // activity of the most recent task is compared with this package.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
                if (processInfos == null) {
                    return true;
                }
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    // Only a foreground-importance process whose package list contains this app's
                    // package counts, and finding one returns false.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkg : appProcess.pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                RLog.d("SystemUtils", "the process is in foreground:" + pkg);
                                return false;
                            }
                        }

                    }
                }
                return true;
            } else {
                return !mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName());
            }
        }else {
            return true;
        }
    }
}
