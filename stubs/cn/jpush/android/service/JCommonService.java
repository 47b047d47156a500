package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the JPush Android SDK's JCommonService (not served / can't run on a JVM): the service
 * the app subclasses (XService) to host the push connection. The stand-in keeps its connection in
 * JPushInterface, so the service offers no binding.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
