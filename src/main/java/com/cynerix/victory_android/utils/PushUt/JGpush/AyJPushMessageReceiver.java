/*
 * Receives JPush SDK callbacks, logs each one, and fans it out to optional listeners kept in
 * static fields, so a listener set through any instance is seen by every instance. Listeners are
 * installed through instance setters that write those statics, and each callback checks its
 * listener for null before calling it. Non-zero error codes from tag, alias and command results go
 * to CPush's crash log. Command results also carry the vendor channel token (cmd 10000), which is
 * mapped to a Rong PushType and stored with MyApplication.Companion.setRongBean, while connection
 * state is stored with setPushConn.
 */
package com.cynerix.victory_android.utils.PushUt.JGpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.bridge.ThirdpartySDK.RongPushBean;
import com.cynerix.victory_android.utils.tool.LogVVUtils;
import com.cynerix.victory_android.utils.tool.TextStrUtils;

import io.rong.push.PushType;

public class AyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * Static so a listener registered through one instance is visible to whichever instance
     * receives the callback; each stays null until its setter runs, and a null listener means the
     * event is only logged.
     */
    public static OnCommandCallback mOnCommandCallback;
    public static OnConnCallback mOnConnCallback;
    public static OnCheckTagsCallback mOnCheckTagsCallback;
    public static OnMessageCallback mOnMessageCallback;
    public static OnMessageArrivedCallback mOnMessageArrivedCallback;
    public static OnMessageOpenenedCallback mOnMessageOpenenedCallback;
    public static OnMessageUnShowCallback mOnMessageUnShowCallback;
    public static OnMultiActionCallback mOnMultiActionCallback;
    public static OnAliasCallback mOnAliasCallback;
    public static OnNotiSettingCallback mOnNotiSettingCallback;
    public static OnRegcallback mOnRegcallback;
    public static OnTagsCallback mOnTagsCallback;
    public static OnisPushStopCallback mOnisPushStopCallback;

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // super runs first; the listener is called even when the error code is non-zero, so
        // listeners must check getErrorCode themselves.
        super.onTagOperatorResult(context, jPushMessage);
        Log.d("极光推送", "    onTagOperatorResult" + jPushMessage.toString());
        // Any non-zero code is sent to CPush's error log together with the callback name and the
        // full message text.
        if( jPushMessage.getErrorCode()!=0)
        {
            CPush.getInstance().upErrorCrashLog( jPushMessage.getErrorCode(), "onTagOperatorResult",jPushMessage.toString());

        }
        LogVVUtils.getInstance().d("极光推送", "    onTagOperatorResult" + jPushMessage.toString());
        if (mOnTagsCallback != null) {
            mOnTagsCallback.callback_OnTagscallback(jPushMessage);
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.d("极光推送", "    onAliasOperatorResult" + jPushMessage.toString());
        if( jPushMessage.getErrorCode()!=0)
        {
            CPush.getInstance().upErrorCrashLog( jPushMessage.getErrorCode(), "onAliasOperatorResult",jPushMessage.toString());

        }
        // As with tags, the alias listener receives failures as well as successes.
        if (mOnAliasCallback != null) {
            mOnAliasCallback.callback_OnAliascallback(jPushMessage);
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // No error-code check here: every check result is logged and passed to the listener as is.
        super.onCheckTagOperatorResult(context, jPushMessage);
        LogVVUtils.getInstance().d("极光推送", "    onCheckTagOperatorResult" + jPushMessage.toString());
        if (mOnCheckTagsCallback != null) {
            mOnCheckTagsCallback.callback_OnCheckTagscallback(jPushMessage);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Custom messages only reach the listener; this code shows nothing for them.
        LogVVUtils.getInstance().d("极光推送", "    onMessage" + customMessage.toString());
        if (mOnMessageCallback != null) {
            mOnMessageCallback.callback_OnMessagecallback(customMessage);
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        LogVVUtils.getInstance().d("极光推送", "    onNotifyMessageArrived" + notificationMessage.toString());
        // Arrival and open events pass the SDK's own NotificationMessage object to their
        // listeners.
        if (mOnMessageArrivedCallback != null) {
            mOnMessageArrivedCallback.callback_OnMessageArrivedcallback(notificationMessage);
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        LogVVUtils.getInstance().d("极光推送", "    onNotifyMessageOpened" + notificationMessage.toString());
        if (mOnMessageOpenenedCallback != null) {
            mOnMessageOpenenedCallback.callback_OnMessageOpenenedcallback(notificationMessage);
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        // Dismissals are only logged; there is no listener type for them.
        LogVVUtils.getInstance().d("极光推送", "    onNotifyMessageDismiss" + notificationMessage.toString());

    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage notificationMessage) {
        LogVVUtils.getInstance().d("极光推送", "    onNotifyMessageUnShow" + notificationMessage.toString());
        // Notifications that were not shown are passed on so a listener can still act on them.
        if (mOnMessageUnShowCallback != null) {
            mOnMessageUnShowCallback.callback_OnMessageUnShowcallback(notificationMessage);
        }
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // registrationId.toString() throws if the registration id is null; the listener gets only
        // non-empty ids.
        LogVVUtils.getInstance().d("极光推送", "    onRegister" + registrationId.toString());
        if (mOnRegcallback != null && TextStrUtils.isNotEmpty(registrationId)) {
            mOnRegcallback.callback_OnRegcallback(registrationId);
        }
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogVVUtils.getInstance().d("极光推送", "    onConnected" + isConnected);
        // Stored app-wide before the listener runs, so a listener that reads the app state already
        // sees the new value.
        MyApplication.Companion.setPushConn(isConnected);
        if (mOnConnCallback != null) {
            mOnConnCallback.callback_OnConncallback(isConnected);
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogVVUtils.getInstance().d("极光推送", "    onCommandResult" + cmdMessage.toString());
        // Error codes 0, 2008 and -1 all take the success path below; any other code is treated as
        // an error. E.g. errorCode 2008 with cmd 10000 still stores the vendor token.
        if (cmdMessage.errorCode != 0 && cmdMessage.errorCode != 2008 && cmdMessage.errorCode != -1) {
            // Errors on cmd 2003 or 2004 are only logged locally; errors on any other cmd go to
            // CPush's crash log with msg and cmd concatenated.
            if (cmdMessage.cmd == 2003 || cmdMessage.cmd == 2004) {
                LogVVUtils.getInstance().d("极光推送", "    onCommandResult " + cmdMessage.toString() + cmdMessage.cmd);
            } else {
                CPush.getInstance().upErrorCrashLog(cmdMessage.errorCode, "onCommandResult ", cmdMessage.msg + "" + cmdMessage.cmd);
            }

        } else {
            // cmd 2005 is handled separately: its msg is treated as a registration id and sent to
            // the registration listener instead of the command listener.
            if (cmdMessage.cmd != 2005) {
                if (mOnCommandCallback != null) {
                    // The command listener sees every successful command except 2005, including
                    // the cmd 10000 token message, before the token is stored.
                    mOnCommandCallback.callback_OnCommandcallback(cmdMessage);
                }

                if (cmdMessage != null) {
                    // cmd 10000: 厂商通道 token 回调
                    if (cmdMessage.cmd == 10000 ) {
                        // Without an extra bundle no bean is stored for this token message.
                        if(cmdMessage.extra != null){

                            String token = cmdMessage.extra.getString("token");
                            int platform = cmdMessage.extra.getInt("platform");
                            RongPushBean rongPushBean=new RongPushBean();
                            String platformStr = "unkown";
                            // ASUS and FCM both map to PushType.RONG; an unmatched platform leaves
                            // pushType null and the log label "unkown", yet the bean is still
                            // stored. E.g. platform 1 gives XIAOMI with label 小米.
                            switch (platform) {
                                case 6: //ASUS
                                    rongPushBean.pushType=PushType.RONG; //融云推送
                                    platformStr = "ASUS";
                                    break;
                                case 8: //FCM
                                    rongPushBean.pushType=PushType.RONG; //融云推送
                                    platformStr = "FCM";
                                    break;
                                case 2: //HMS

                                    rongPushBean.pushType=PushType.HUAWEI; //融云推送
                                    platformStr = "华为";
                                    break;
                                case 3: //  魅族
                                    rongPushBean.pushType=PushType.MEIZU; //融云推送
                                    platformStr = "魅族";
                                    break;
                                case 1: // 小米
                                    rongPushBean.pushType=PushType.XIAOMI; //融云推送
                                    platformStr = "小米";
                                    break;
                                case 4: // OPPO
                                    rongPushBean.pushType=PushType.OPPO; //融云推送
                                    platformStr = "OPPO";
                                    break;
                                case 5:  // vivo
                                    rongPushBean.pushType=PushType.VIVO; //融云推送
                                    platformStr = "VIVO";
                                    break;
                                default:
                                    break;
                            }
                            // Stored even when the token string is null or empty, unlike the Meizu
                            // and vivo receivers, which skip empty ids.
                            rongPushBean.token=cmdMessage.extra.getString("token");
                            MyApplication.Companion.setRongBean(rongPushBean);
                            Log.d("极光日志", "获取到"+platformStr+"的 token:"+cmdMessage.extra.getString("token"));
                        }

                    }

                }


            } else {
                // A null or empty msg is dropped instead of being passed on as a registration id.
                if (mOnRegcallback != null && TextStrUtils.isNotEmpty(cmdMessage.msg)) {
                    mOnRegcallback.callback_OnRegcallback(cmdMessage.msg);
                }
            }

        }

    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogVVUtils.getInstance().d("极光推送", "    onMultiActionClicked" + intent.toString());
        // The Intent from the multi-action click reaches the listener unchanged.
        if (mOnMultiActionCallback != null) {
            mOnMultiActionCallback.callback_OnMultiActioncallback(intent);
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        LogVVUtils.getInstance().d("极光推送", "    onNotificationSettingsCheck" + isOn + " " + source);
        // isOn and source are passed through as the SDK reports them; this code does not interpret
        // source.
        if (mOnNotiSettingCallback != null) {
            mOnNotiSettingCallback.callback_OnNotiSettingcallback(isOn, source);
        }
    }

    public interface OnisPushStopCallback {
        void callback_isPushStopcallback(boolean isPushStop);
    }

    public interface OnCheckTagsCallback {
        void callback_OnCheckTagscallback(JPushMessage jPushMessage);
    }

    public interface OnMessageCallback {
        void callback_OnMessagecallback(CustomMessage customMessage);
    }

    public interface OnMessageOpenenedCallback {
        void callback_OnMessageOpenenedcallback(NotificationMessage notificationMessage);
    }

    public interface OnMessageUnShowCallback {
        void callback_OnMessageUnShowcallback(NotificationMessage notificationMessage);
    }

    /**
     * Receives registration ids from two paths, onRegister and cmd 2005 command results; both
     * filter out empty values first.
     */
    public interface OnRegcallback {
        void callback_OnRegcallback(String message);
    }

    /**
     * Like every setter below, this writes the shared static field, so the last listener set
     * through any instance replaces earlier ones for all instances.
     */
    public void setOnReg(OnRegcallback mOnRegcallback) {
        this.mOnRegcallback = mOnRegcallback;
    }

    public interface OnConnCallback {
        void callback_OnConncallback(boolean message);
    }

    public void setOnConn(OnConnCallback mOnConnCallback) {
        this.mOnConnCallback = mOnConnCallback;
    }

    public interface OnAliasCallback {
        void callback_OnAliascallback(JPushMessage jPushMessage);
    }

    public void setOnAlias(OnAliasCallback mOnAliasCallback) {
        this.mOnAliasCallback = mOnAliasCallback;
    }

    public interface OnTagsCallback {
        void callback_OnTagscallback(JPushMessage customMessage);
    }

    public void setOnTags(OnTagsCallback mOnTagsCallback) {
        this.mOnTagsCallback = mOnTagsCallback;
    }

    public void setOnCheckTags(OnCheckTagsCallback mOnCheckTagsCallback) {
        this.mOnCheckTagsCallback = mOnCheckTagsCallback;
    }

    public void setOnMessage(OnMessageCallback mOnMessageCallback) {
        this.mOnMessageCallback = mOnMessageCallback;
    }

    public void setOnMessageArrived(OnMessageArrivedCallback mOnMessageArrivedCallback) {
        this.mOnMessageArrivedCallback = mOnMessageArrivedCallback;
    }

    public void setOnMessageOpenened(OnMessageOpenenedCallback mOnMessageOpenenedCallback) {
        this.mOnMessageOpenenedCallback = mOnMessageOpenenedCallback;
    }

    public void setOnMessageUnShow(OnMessageUnShowCallback mOnMessageUnShowCallback) {
        this.mOnMessageUnShowCallback = mOnMessageUnShowCallback;
    }

    public void setOnCommand(OnCommandCallback mOnCommandCallback) {
        this.mOnCommandCallback = mOnCommandCallback;
    }

    public void setOnMultiAction(OnMultiActionCallback mOnMultiActionCallback) {
        this.mOnMultiActionCallback = mOnMultiActionCallback;
    }

    public void setOnNotiSetting(OnNotiSettingCallback mOnNotiSettingCallback) {
        this.mOnNotiSettingCallback = mOnNotiSettingCallback;
    }

    public void setOnisPushStop(OnisPushStopCallback mOnisPushStopCallback) {
        this.mOnisPushStopCallback = mOnisPushStopCallback;
    }

    public interface OnMessageArrivedCallback {
        void callback_OnMessageArrivedcallback(NotificationMessage notificationMessage);
    }

    /**
     * isOn and source come straight from onNotificationSettingsCheck.
     */
    public interface OnNotiSettingCallback {
        void callback_OnNotiSettingcallback(boolean isOn, int source);
    }

    public interface OnMultiActionCallback {
        void callback_OnMultiActioncallback(Intent intent);
    }

    /**
     * Called for successful commands other than 2005, including the vendor-token cmd 10000.
     */
    public interface OnCommandCallback {
        void callback_OnCommandcallback(CmdMessage cmdMessage);
    }


}
