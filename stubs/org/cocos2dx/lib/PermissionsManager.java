package org.cocos2dx.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.PermissionsManager (the engine is not served
 * and can't run on a JVM): checkVideoRecordPermission tells whether the context holds what video
 * recording needs, the camera and the microphone.
 */
public class PermissionsManager {
    public static boolean checkVideoRecordPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
