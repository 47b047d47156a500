/*
 * Receives Meizu push SDK callbacks and forwards each one, with its arguments unchanged, to a
 * JPush Meizu plugin receiver held in a field, so the plugin sees the same events the Meizu SDK
 * delivers. Only onRegisterStatus does more: after forwarding, it wraps a non-empty push id in a
 * RongPushBean tagged MEIZU and hands it to MyApplication.Companion.setRongBean. The Xiaomi, vivo
 * and JPush receivers call the same setter with their own push type.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.service.PluginMeizuPlatformsReceiver;

import com.cynerix.victory_android.appliation.MyApplication;
import com.blankj.utilcode.util.LogUtils;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import io.rong.push.PushType;

public class MyMZPushReceiver extends MzPushMessageReceiver {
    /**
     * One plugin instance per receiver object; every callback below delegates to it.
     */
    final PluginMeizuPlatformsReceiver receiver = new PluginMeizuPlatformsReceiver();
    // 调用PushManager.register()方法后，会收到此消息。
    @Override
    public void onRegister(Context context, String pushid) {
        // Only forwards; the Meizu token is captured in onRegisterStatus, not here.
        receiver.onRegister(context, pushid);
    }

    /**
     * The base class turns each broadcast into the callbacks below, which pass it on to the plugin,
     * so this class also sees the registration result.
     */
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    // 透传消息
    public void onMessage(Context context, String message) {
        receiver.onMessage(context, message);
    }

    // 通知消息到达
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        receiver.onNotificationArrived(context, mzPushMessage);
    }

    /**
     * Click events are only forwarded; no Rong or app-level state is touched.
     */
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        receiver.onNotificationClicked(context, mzPushMessage);
    }

    // 调用PushManager.unRegister()方法后，会收到此消息。
    @Override
    public void onUnRegister(Context context, boolean success) {
        receiver.onUnRegister(context, success);
    }

    // 检查通知栏和透传消息开关状态回调
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        receiver.onPushStatus(context, pushSwitchStatus);
    }

    // 调用PushManager.register()方法后，会收到此消息。
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        receiver.onRegisterStatus(context, registerStatus);
        // A null status is still forwarded above, so the plugin always sees the call, but nothing
        // is stored for it.
        if (registerStatus != null) {
            String token = registerStatus.getPushId();
            // TextUtils.isEmpty covers both null and "", so an empty push id stores no bean and
            // whatever was set before is not replaced by this code.
            if (!TextUtils.isEmpty(token)) {
                RongPushBean bean = new RongPushBean();
                bean.pushType = PushType.MEIZU;
                bean.token = token;
                // App-wide store of the current vendor token, read back through getRongBean for
                // the log line that follows.
                MyApplication.Companion.setRongBean(bean);
                LogUtils.d("RongLog-Push onReceiveRegisterResult 34 "+MyApplication.Companion.getRongBean());
            }
        }
    }

    // 调用PushManager.unRegister()方法后，会收到此消息。
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        receiver.onUnRegisterStatus(context, unRegisterStatus);
    }

    // 应用通过PushManager.SubScribeTags()方法后，会收到此消息。
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        receiver.onSubTagsStatus(context, subTagsStatus);
    }

    // 应用通过PushManager.SubScribeAlias()方法后，会收到此消息。
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        receiver.onSubAliasStatus(context, subAliasStatus);
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Hands the builder to the plugin unchanged; this callback carries no Context.
        receiver.onUpdateNotificationBuilder(pushNotificationBuilder);
    }
}
