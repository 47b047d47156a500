/*
 * Holds a JPush Meizu plugin receiver and offers a method that builds a JPush OPPO push service
 * object in a local variable.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK;

import cn.jpush.android.service.PluginMeizuPlatformsReceiver;
import cn.jpush.android.service.PluginOppoPushService;

public class MyOppoPushMessageReceiver {
    final PluginMeizuPlatformsReceiver receiver = new PluginMeizuPlatformsReceiver();
    public void initOppoPushService(){
        PluginOppoPushService pluginOppoPushService=new PluginOppoPushService();
    }
}
