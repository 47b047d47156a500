/*
 * Wraps the JPush SDK behind one shared instance, so the app reaches push features through CPush
 * rather than calling JPushInterface directly. Most methods pass their arguments unchanged to the
 * matching static JPushInterface call. init turns on SDK debug logging only when
 * MyApplication.iSdebugVersion is set. isPushStopped differs from the rest: it reports its answer
 * through a static callback held on AyJPushMessageReceiver. The error-reporting part keeps mutable
 * state (a master switch, a mode and a list of function names); isUpErrorCrashLog configures that
 * state and upErrorCrashLog reads it to decide whether an error string goes to
 * ApkUtil.updateError.
 */
package com.cynerix.victory_android.utils.PushUt.JGpush;

import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.DefaultPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.tool.ApkUtil;
import com.cynerix.victory_android.utils.tool.LogVVUtils;
import com.cynerix.victory_android.utils.tool.TextStrUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class CPush  {
    /**
     * Private, so the only instance is the one created inside CPushHolder.
     */
    private CPush() {
    }

    public static CPush getInstance() {

        return CPushHolder.INSTANCE;
    }

    /**
     * CPushHolder is loaded on the first getInstance call, and the JVM runs its static
     * initialization once. Every caller therefore shares one object, and with it one set of
     * error-report settings.
     */
    private static class CPushHolder {
        private static final CPush INSTANCE = new CPush();
    }

    //--------CPush不分区 总接口-------------------------------------------------------------------------------------------------------------------
    public void init(Context context) {
        // Debug logging is switched on only when this flag is true; otherwise the SDK's logging
        // setting is left as it is.
        if (MyApplication.iSdebugVersion) {
            JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        }

        JPushInterface.init(context);
    }

    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    public void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }

    public void isPushStopped(Context context) {
        // The SDK answer is not returned. It reaches the app only through the receiver's static
        // callback, and if no callback is registered the value goes nowhere.
        boolean stopped = JPushInterface.isPushStopped(context);
        if (AyJPushMessageReceiver.mOnisPushStopCallback != null) {
            AyJPushMessageReceiver.mOnisPushStopCallback.callback_isPushStopcallback(stopped);
        }
    }

    //--------别名方式设置推送对象-------------------------------------------------------------------------------------------------------------------
    public void setAlias(Context context, int sequence, String alias) {
        // sequence is passed through unchanged with the alias; this wrapper keeps no record of it,
        // here or in the other alias and tag methods.
        JPushInterface.setAlias(context, sequence, alias);
    }

    public void deleteAlias(Context context, int sequence) {
        JPushInterface.deleteAlias(context, sequence);
    }

    public void getAlias(Context context, int sequence) {
        JPushInterface.getAlias(context, sequence);
    }

    //--------Tag方式设置推送对象-------------------------------------------------------------------------------------------------------------------
    public void setTags(Context context, int sequence, Set<String> tags) {
        // setTags hands over the whole set. addTags and deleteTags below pass only the tags to add
        // or remove, while cleanTags and getAllTags take no set at all.
        JPushInterface.setTags(context, sequence, tags);
    }

    public void addTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.addTags(context, sequence, tags);
    }

    public void deleteTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.deleteTags(context, sequence, tags);
    }

    public void cleanTags(Context context, int sequence) {
        JPushInterface.cleanTags(context, sequence);
    }

    public void getAllTags(Context context, int sequence) {
        JPushInterface.getAllTags(context, sequence);
    }

    public void getCheckTag() {
    }


    /**
     * @description 标签过滤接口
     */
    public void filterValidTags(Set<String> tags) {
        JPushInterface.filterValidTags(tags);
    }

    /**
     * @description 查询当前设备指定标签的绑定状态
     */
    public void checkTagBindState(Context context, int sequence, String tag) {
        JPushInterface.checkTagBindState(context, sequence, tag);
    }

    public void getTagCheckStateResult() {
    }

    //--------获取注册信息-------------------------------------------------------------------------------------------------------------------
    public void getRegistrationID(Context context) {
        JPushInterface.getRegistrationID(context);
    }

    //--------用于统计通知点击次数-------------------------------------------------------------------------------------------------------------------
    public void reportNotificationOpened(Context context, String msgId) {
        JPushInterface.reportNotificationOpened(context, msgId);
    }

    //--------清空通知-------------------------------------------------------------------------------------------------------------------
    public void clearAllNotifications(Context context) {
        JPushInterface.clearAllNotifications(context);
    }

    public void clearNotificationById(Context context, int notificationId) {
        JPushInterface.clearNotificationById(context, notificationId);
    }

    //--------设置允许推送时间-------------------------------------------------------------------------------------------------------------------
    public void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        // weekDays, startHour and endHour are forwarded unchanged; this wrapper adds no range
        // checks of its own.
        JPushInterface.setPushTime(context, weekDays, startHour, endHour);
    }

    //--------安静时段-------------------------------------------------------------------------------------------------------------------
    public void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        JPushInterface.setSilenceTime(context, startHour, startMinute, endHour, endMinute);
    }


    //--------设备的通知功能是否被打开-------------------------------------------------------------------------------------------------------------------
    public void isNotificationEnabled(Context context) {
        JPushInterface.isNotificationEnabled(context);
    }

    //--------跳转到应用的通知设置页面-------------------------------------------------------------------------------------------------------------------
    public void goToAppNotificationSettings(Context context) {
        JPushInterface.goToAppNotificationSettings(context);
    }

    //--------请求权限-------------------------------------------------------------------------------------------------------------------
    public void requestPermission(Context context) {
        JPushInterface.requestPermission(context);
    }

    //────── 设置各种样式通知 ─────────────────────────────────────────────────────────────────────────────────────────────────────────────────────
    /**
     * @param pushNotificationBuilder 默认通知栏样式
     */
    public void setDefaultPushNotificationBuilder(DefaultPushNotificationBuilder pushNotificationBuilder) {
        JPushInterface.setDefaultPushNotificationBuilder(pushNotificationBuilder);
    }

    /**
     * @param builderId   插入在jCustomPushNotificationBuilder 自定义通知栏样式
     */
    public void setPushNotificationBuilder(Integer builderId,
                                           BasicPushNotificationBuilder jCustomPushNotificationBuilder) {
        JPushInterface.setPushNotificationBuilder(builderId, jCustomPushNotificationBuilder);
    }

    //--------设置通知栏上保留的推送个数-------------------------------------------------------------------------------------------------------------------
    public void setLatestNotificationNumber(Context context, int maxNum){
        JPushInterface.setLatestNotificationNumber(context, maxNum);
    }

    //--------自定义崩溃日志-------------------------------------------------------------------------------------------------------------------
    public void initCrashHandler(Context context){
        JPushInterface.initCrashHandler(context);
    }

    public void stopCrashHandler(Context context){
        JPushInterface.stopCrashHandler(context);
    }

    //--------自定义设备的连接状态-------------------------------------------------------------------------------------------------------------------
    public void getConnectionState(Context context){
        JPushInterface.getConnectionState(context);
    }
    public void setNotificationChannel(Context context){

    }
    public void setresRaw(Context context){

    }

    //--------自定义本地通知-------------------------------------------------------------------------------------------------------------------
    public void addLocalNotification(Context context, JPushLocalNotification jpushLocalNotification){
        JPushInterface.addLocalNotification(context, jpushLocalNotification);
    }

    public void removeLocalNotification(Context context, long notificationId){
        JPushInterface.removeLocalNotification(context, notificationId);

    }

    public void clearLocalNotifications(Context context){
        JPushInterface.clearLocalNotifications(context);

    }

    public void setBuilderId(Context context){
        // Each helper like this creates a fresh JPushLocalNotification, sets one field and
        // schedules it at once. Calling setTitle and then setContent therefore schedules two
        // separate notifications, not one notification with both fields.
        JPushLocalNotification ln = new JPushLocalNotification();
        // Builder id 0 is hard-coded here rather than taken from the caller.
        ln.setBuilderId(0);
        JPushInterface.addLocalNotification(context, ln);

    }

    public void setTitle(Context context){
        JPushLocalNotification ln = new JPushLocalNotification();
        // The title is the fixed literal "ln", which the caller cannot change; setContent and
        // setExtras below do the same with their own field.
        ln.setTitle("ln");
        JPushInterface.addLocalNotification(context, ln);

    }

    public void setContent(Context context){
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setContent("ln");
        JPushInterface.addLocalNotification(context, ln);

    }

    public void setExtras(Context context){
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setExtras("ln");
        JPushInterface.addLocalNotification(context, ln);

    }

    public void setNotificationId(Context context,long id){
        JPushLocalNotification ln = new JPushLocalNotification();
        // Unlike the helpers above, this id comes from the caller; removeLocalNotification takes
        // the same kind of long id.
        ln.setNotificationId(id);
        JPushInterface.addLocalNotification(context,  ln);

    }

    public void setBroadcastTime(Context context,long broadcastTime){
        JPushLocalNotification ln = new JPushLocalNotification();
        // The three setBroadcastTime overloads differ only in how the time is given: a long, a
        // Date, or separate year-to-second parts. Each is forwarded unchanged to
        // JPushLocalNotification.setBroadcastTime.
        ln.setBroadcastTime(broadcastTime);
        JPushInterface.addLocalNotification(context, ln);

    }

    public void setBroadcastTime(Context context,Date date){
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBroadcastTime(date);
        JPushInterface.addLocalNotification(context, ln);


    }

    public void setBroadcastTime(Context context,int year, int month, int day, int hour, int minute, int second ){
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBroadcastTime(year, month, day,  hour, minute,  second );
        JPushInterface.addLocalNotification(context, ln);


    }

    //--------设置应用程序角标-------------------------------------------------------------------------------------------------------------------
    public void  setBadgeNumber(Context context,  int badgenumber ){
        JPushInterface.setBadgeNumber(context, badgenumber);

    }

    //────── DEBUG功能 ─────────────────────────────────────────────────────────────────────────────────────────────────────────────────────


    private void debSuccessLog(int   code, String processName,   String s) {
        // Joins the prefix text, processName, code and s with spaces under the fixed log tag
        // "TAG".
        LogVVUtils.getInstance().d("TAG", "极光日志" + " 成功回掉" + processName + " " + code + " " + s);

    }

    /**
     * @description 统计错误上报功能使用判断条件
     */
    public Boolean mIsTotalSwitch = true;
    /**
     * Starts at 0, which falls to the default branch and reports every error. With mIsTotalSwitch
     * starting true, a fresh instance in a non-debug build uploads all errors until
     * isUpErrorCrashLog changes these values. Both fields are public, so they can also be set
     * directly.
     */
    public int mIsUpDoun = 0;
    /**
     * Names compared with processName in modes 1 and 2. The list lasts across isUpErrorCrashLog
     * calls and never holds duplicates, because each add checks contains first.
     */
    private ArrayList<String> mFuncNames = new ArrayList<>();

    /**
     * Every call overwrites the switch and the mode, but only edits the name list: isInFuncName
     * true adds the names and false removes them. Example: "setAlias&&setTags" with true splits
     * into "setAlias", "" and "setTags"; the empty piece fails isNotEmpty and is skipped, and the
     * other two are added once each.
     */
    public void isUpErrorCrashLog(boolean isTotalSwitch, int isUpDoun, boolean isInFuncName, String funcNames) {
        this.mIsTotalSwitch=isTotalSwitch;
        this.mIsUpDoun=isUpDoun;
        // When funcNames fails this check the list stays as it was, though the switch and mode
        // above have already been updated.
        if (TextStrUtils.isNotEmpty(funcNames)) {
            String[] split = funcNames.split("&");
            for (String s : split) {
                if (TextStrUtils.isNotEmpty(s)) {
                    if (isInFuncName) {
                        if (!mFuncNames.contains(s)) {
                            mFuncNames.add(s);
                        }
                    } else {
                        // ArrayList.remove takes out one occurrence; a name that is not in the
                        // list is simply ignored.
                        mFuncNames.remove(s);
                    }
                }
            }
        }
    }

    /**
     * processName is matched against mFuncNames; code and s are only placed into the message text.
     */
    public void upErrorCrashLog(int code, String processName, String s) {
        // In debug builds errors are only logged locally and never uploaded, whatever the switch,
        // mode and list say.
        if (MyApplication.iSdebugVersion) {
            LogVVUtils.getInstance().d("TAG", "极光日志" + " 错误回调 " + processName + " " + code + " " + s);
        } else {
            // With the master switch off, a release build drops the error completely.
            if (mIsTotalSwitch) {
                // 1: 仅上报名单内的功能; 2: 仅上报名单外的功能; 其他: 全部上报
                switch (mIsUpDoun) {
                    case 1:
                        // Example: in mode 1 with list [setAlias], processName "setAlias" is
                        // uploaded and "setTags" is not; mode 2 gives the opposite result.
                        if (mFuncNames.contains(processName)) {
                            ApkUtil.Companion.updateError("极光日志" + " " + processName + " " + code + " " + s);
                        }
                        break;
                    case 2:
                        if (!mFuncNames.contains(processName)) {
                            ApkUtil.Companion.updateError("极光日志" + " " + processName + " " + code + " " + s);
                        }
                        break;
                    // Any mode other than 1 or 2, including the initial 0, uploads every error.
                    default:
                        ApkUtil.Companion.updateError("极光日志" + " " + processName + " " + code + " " + s);
                }
            }

        }

    }
}
