/*
 * Extends Rong's vivo push receiver so Rong still gets each overridden callback through super,
 * then forwards the same event to a JPush vivo plugin receiver. On registration it also stores a
 * non-empty regId as a VIVO RongPushBean through MyApplication.Companion.setRongBean, the same
 * setter the other vendor receivers use.
 */
package com.cynerix.victory_android.bridge.ThirdpartySDK;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.service.PluginVivoMessageReceiver;

import com.cynerix.victory_android.appliation.MyApplication;
import com.blankj.utilcode.util.LogUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import io.rong.push.PushType;
import io.rong.push.platform.vivo.VivoPushMessageReceiver;

public class MyVivoPushMessageReceiver extends VivoPushMessageReceiver {
    final PluginVivoMessageReceiver receiver = new PluginVivoMessageReceiver();
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // super runs first, so Rong handles the reg id before the plugin and the app-level store
        // see it.
        super.onReceiveRegId(context, regId);
        // 获取 vivo push服务端返回的token，该token唯一标识设备
            receiver.onReceiveRegId(context,regId);
            // Null or empty ids are still forwarded to Rong and the plugin but are not stored.
            if(!TextUtils.isEmpty(regId)) {
                RongPushBean rongPushBean=new RongPushBean();
                rongPushBean.pushType=PushType.VIVO;
                rongPushBean.token = regId;
                MyApplication.Companion.setRongBean(rongPushBean);
                LogUtils.d("RongLog-Push onReceiveRegisterResult 32 "+regId+" ");

            }

    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        // Pass-through messages go to Rong first, then to the plugin, with no app-level handling.
        super.onTransmissionMessage(context, unvarnishedMessage);
        receiver.onTransmissionMessage(context, unvarnishedMessage);
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // Same order as the other callbacks: Rong's handling, then the plugin.
        super.onNotificationMessageClicked(context, upsNotificationMessage);
        receiver.onNotificationMessageClicked(context, upsNotificationMessage);
    }
}
