package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the JPush Android SDK's PluginOppoPushService (not served / can't run on a JVM): the
 * service OPPO's channel talks to. The stand-in OPPO channel delivers nothing, so it offers no
 * binding.
 */
public class PluginOppoPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
