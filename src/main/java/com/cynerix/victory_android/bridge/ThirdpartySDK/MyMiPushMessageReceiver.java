/*
 * Handles Xiaomi push SDK callbacks for both Rong push and a JPush Xiaomi plugin receiver.
 * Notification arrival and click payloads are parsed into Rong PushNotificationMessage objects and
 * reported to Rong's PushManager before the plugin gets the original message. The registration
 * result is where the Xiaomi token is captured: a successful register command stores the first
 * argument as a XIAOMI RongPushBean, while a failed one is reported to PushManager as a
 * request_token error.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK;

import android.content.Context;

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver;

import com.cynerix.victory_android.appliation.MyApplication;
import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.core.PushUtils;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class MyMiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Every callback ends by passing the original Xiaomi message to this plugin instance.
     */
    final PluginXiaomiPlatformsReceiver receiver = new PluginXiaomiPlatformsReceiver();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        receiver.onReceivePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // When the content yields no Rong message (null), Rong is skipped and only the plugin
        // receives the click.
        PushNotificationMessage message = PushUtils.transformToPushMessage(miPushMessage.getContent());
        if (message != null) {
            PushManager.getInstance().onNotificationMessageClicked(context, null, PushType.XIAOMI, message);
        }
        receiver.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Same pattern as clicks: Rong first if the content parses, then the plugin in every case.
        PushNotificationMessage pushMessage = PushUtils.transformToPushMessage(miPushMessage.getContent());
        if(pushMessage != null) {
            PushManager.getInstance().onNotificationMessageArrived(context, PushType.XIAOMI, pushMessage);
        }
        receiver.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Arguments are read defensively: a null or empty list leaves token null, and a
        // one-element list leaves the app id null. E.g. ["abc"] gives token "abc" and app id null.
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String token = null;
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }
        String mRegisteredAppId = null;
        if (arguments != null && arguments.size() > 1) {
            mRegisteredAppId = arguments.get(1);
        }

        LogUtils.d("RongLog-Push onReceiveRegisterResult 27 "+miPushCommandMessage.getResultCode()+"  "+miPushCommandMessage.getCommand()+" "+miPushCommandMessage.getReason()+" "+ token);

        // Only the register command is acted on; other commands skip straight to the plugin call
        // at the end.
        if ("register".equals(command)) {
            // A zero result code counts as success, and the bean is stored even when token is
            // still null because no arguments came back.
            if (miPushCommandMessage.getResultCode() == 0L) {
                RongPushBean bean=new RongPushBean();
                bean.pushType = PushType.XIAOMI;
                bean.token = token;
                MyApplication.Companion.setRongBean(bean);
                LogUtils.d("RongLog-Push onReceiveRegisterResult 34 "+MyApplication.Companion.getRongBean());
                LogUtils.i("RongLog-Push   onReceiveRegisterResult 83 "+token);
            } else {
                // Non-zero codes go to Rong as a request_token error carrying the SDK's own code,
                // and no bean is stored.
                PushManager.getInstance().onErrorResponse(context, PushType.XIAOMI, "request_token", miPushCommandMessage.getResultCode());
            }
        }
        // Runs for every command and result code, after the Rong handling above.
        receiver.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        receiver.onCommandResult(context, miPushCommandMessage);
    }

    /**
     * True when RongPushClient has a push event listener set.
     */
    public boolean isRongPush(){
        return RongPushClient.getPushEventListener() != null;
    }
}
