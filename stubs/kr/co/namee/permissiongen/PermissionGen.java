package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PermissionGen (kr.co.namee.permissiongen; not served): runs a target's
 * {@link PermissionSuccess} or {@link PermissionFail} method for a request code, by reflection,
 * from the real permission state. needPermission runs the success method at once when everything
 * is granted, else asks the system; the activity's onRequestPermissionsResult hands the answer to
 * {@link #onRequestPermissionsResult}, which runs success when all were granted and fail otherwise.
 */
public final class PermissionGen {

    private PermissionGen() {
    }

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> kind, int requestCode) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation mark = method.getAnnotation(kind);
            int code = mark instanceof PermissionSuccess ? ((PermissionSuccess) mark).requestCode()
                    : mark instanceof PermissionFail ? ((PermissionFail) mark).requestCode() : -1;
            if (mark != null && code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("PermissionGen cannot run " + method, e);
                }
            }
        }
    }
}
