/*
 * Sets up process-wide state when the app starts: it stores the Application in the companion's
 * appContext, tracks activities through lifecycle callbacks, starts crash collection and a
 * reporting call, and configures Rong push only once the privacy agreement is recorded as
 * accepted. When a push notification is clicked, its payload goes from the Rong listener to the
 * companion's onRongImKeyListener and into uri_RonactionData, where other code registers for it or
 * reads it. The companion object holds mutable flags and an activity list that any code can reach.
 * startWakeLock and releaseWakeLock share the wakeLock field; release clears it so that a later
 * start takes a new lock.
 */
package com.cynerix.victory_android.appliation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log

import com.cynerix.victory_android.bridge.ThirdpartySDK.RongPushBean
import com.cynerix.victory_android.manager.MyActivityManager
import com.cynerix.victory_android.utils.tool.ActivityCollector
import com.cynerix.victory_android.utils.tool.ApkUtil
import com.cynerix.victory_android.utils.tool.Constants
import com.cynerix.victory_android.utils.tool.CrashCollectHandler
import com.cynerix.victory_android.utils.tool.DeviceUtil
import com.cynerix.victory_android.utils.tool.SpUtiles
import com.cynerix.victory_android.utils.tool.ToolsUtils
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.LogUtils

import io.rong.push.PushEventListener
import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage
import io.rong.push.pushconfig.PushConfig

import java.util.ArrayList

class MyApplication : Application() {
    /**
     * Tag used by every lifecycle log line below.
     */
    val TAG="cynerixMyApplication"
    /**
     * Holds the lock taken by startWakeLock, or null when none has been taken since the last
     * release.
     */
    var wakeLock: PowerManager.WakeLock? = null




    override fun onCreate() {
        super.onCreate()
        // Assigned first so the companion's lateinit appContext is set for the rest of startup;
        // reading it before this line throws UninitializedPropertyAccessException.
        appContext = this
        initLifeCycle()
        //埋点
        ApkUtil.dotRequest(50)
        CrashCollectHandler.getInstance().init(this)
        //是否debug版本
        iSdebugVersion = ToolsUtils.isDebugVersion(this)

        //隐私政策面板是否已同意
        val agreedBefore = SpUtiles.getSpBoolvalue(Constants.ISAGREEVERIFY,false)
        // the device facts (Tools.Device.getDeviceInfo) are filled only once it is agreed
        ISSetagreeVerify = iSagreeVerify || agreedBefore
        //融云推送，允许同意后立即设置
        if(iSagreeVerify || agreedBefore){
            // Skipped when agreement is not yet stored, for example on a first launch where
            // ISAGREEVERIFY is absent and iSagreeVerify is still false; the event listener below
            // is registered in either case.
            RongPushClient.setPushConfig(
                PushConfig.Builder()
                    .enableRongPush(true)
                    // 开启华为推送
                    .enableHWPush(true)
                    // 开启小米推送
                    .enableMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
                    // 开启 OPPO 推送
                    .enableOppoPush(
                        "YOUR_OPPO_APP_KEY",
                        "YOUR_OPPO_APP_SECRET"
                    )
                    // 开启 VIVO 推送
                    .enableVivoPush(true)
                    // 开启魅族推送
                    .enableMeiZuPush("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
                    .build()
            );
        }

        //融云推送
        RongPushClient.setPushEventListener(object : PushEventListener {
            override fun preNotificationMessageArrived(
                context: Context,
                pushType: PushType,
                notificationMessage: PushNotificationMessage
            ): Boolean {
                // Returning false here and in the click handler makes no change to how the SDK
                // handles the message; these overrides only log and forward data.
                LogUtils.d("RongLog-Push preNotificationMessageArrived 32 \$ " + pushType + " " + notificationMessage);
                return false
            }

            override fun afterNotificationMessageArrived(
                context: Context,
                pushType: PushType,
                notificationMessage: PushNotificationMessage
            ) {
                LogUtils.d("RongLog-Push afterNotificationMessageArrived 32" + pushType + " " + notificationMessage);
            }

            override fun onNotificationMessageClicked(
                context: Context,
                pushType: PushType,
                notificationMessage: PushNotificationMessage
            ): Boolean {
                LogUtils.d("RongLog-Push onNotificationMessageClicked 32" + pushType + " " + notificationMessage);
                // TextUtils.isEmpty is true for null as well as "", so the !! below cannot fail
                // once the check passes.
                val payloadStr = notificationMessage.pushData
                if (!TextUtils.isEmpty(payloadStr)) {
                    // Forwarded to the registered callback if there is one, and stored in
                    // uri_RonactionData either way so code that registers later can still read the
                    // payload.
                    onRongImKeyListener?.invoke(payloadStr!!)
                    uri_RonactionData = payloadStr
                }
                return false
            }

            override fun onThirdPartyPushState(
                pushType: PushType,
                action: String,
                resultCode: Long
            ) {
                LogUtils.d("RongLog-Push onThirdPartyPushState 32 " + pushType + " " + action + " " + resultCode)
            }
        })
    }

    //生命周期
    private fun initLifeCycle() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // The current activity is set on both create and resume, so returning to an activity
            // already on the back stack makes it current again.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                MyActivityManager.getInstance().setCurrentActivity(activity)
                Log.d(TAG, "onActivityCreated"+activity)
                // These callbacks track activities through ActivityCollector, not through the
                // companion's activityList.
                ActivityCollector.addActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                Log.d(TAG, "onActivityStarted"+activity)
            }

            override fun onActivityResumed(activity: Activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity)
                Log.d(TAG, "onActivityResumed"+activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Log.d(TAG, "onActivityPaused"+activity)
            }

            override fun onActivityStopped(activity: Activity) {
                Log.d(TAG, "onActivityStopped"+activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Log.d(TAG, "onActivitySaveInstanceState"+activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Log.d(TAG, "onActivityDestroyed"+activity)
                // Each activity is added on create and passed to finishActivity on destroy.
                ActivityCollector.finishActivity(activity)
            }
        })
    }

    /**
     * Does nothing when a non-empty "deviceInfoJson" is cached; otherwise the result arrives
     * through the listener, and a null id is stored as "".
     */
    fun supplierDeviceid() {
        val deviceInfoJson = CacheDiskStaticUtils.getString("deviceInfoJson", "")
        if (deviceInfoJson.isNotEmpty()){
            return
        }
        DeviceUtil.getDeviceId(this, object: DeviceUtil.OnDeviceIdListener{
            override fun onSuccess(deviceId: String?, isSupport: Boolean) {
                Constants.oaid = deviceId ?: ""
                Constants.isAuthoSupportOaid = isSupport
            }
        })
    }

    // 申请设备电源锁
    fun startWakeLock() {
        if (wakeLock == null) {
            val powerManager = getSystemService(POWER_SERVICE)
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the tag is
            // this class's canonical name.
            wakeLock = if (powerManager is PowerManager) {
                powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK
                            or PowerManager.ON_AFTER_RELEASE, javaClass.canonicalName)
              } else {
                null
            }

            // The timed acquire releases itself after 600000 ms, which is 10 minutes. A call made
            // while wakeLock is still non-null does nothing.
            wakeLock!!.acquire(600000L)
            Log.d("KeepService", " wakeLock!!.acquire()-- " + wakeLock)
        }
    }

    // 释放设备电源锁
    fun releaseWakeLock() {
        // isHeld is checked because the timed acquire may already have expired, and releasing a
        // lock that is not held is not allowed. The field is cleared either way, so startWakeLock
        // acquires a new lock after an expired one.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.release()
            Log.d("KeepService", " wakeLock!!.release()")
        }
        wakeLock = null
    }
    companion object {
        var ISToast=true
        //是否debug版本
        @JvmField
        var iSdebugVersion = false
        var uri_actionData=""
        var uri_RonactionData=""
        var uri_RonactionExtra=""
        var ISSetagreeVerify=false
        var iSagreeVerify=false
        //融云推送对象
        var RongBean:RongPushBean?=null
        //融云的扩展参数
        var onRongImKeyListener: ((String) -> Unit)? = null
        //融云isConn
        var isPushConn = false
        //声网权限是否获取
        var isagoraisGranted=false
        /**
         * Renames the generated getter for Java so that it does not share a JVM signature with the
         * getAppContext function declared below.
         */
        @get:JvmName("appContext")
        lateinit  var appContext: Application
        fun getAppContext(): Application = appContext
        //维护Activity列表
        var activityList: ArrayList<Activity> = ArrayList()
        // 添加活动
        fun addActivity(activity: Activity) {
            // The contains check means adding the same Activity twice leaves only one entry.
            if (!activityList.contains(activity)) {
                activityList.add(activity)
            }
        }
        //移除活动
        fun removeActivity(activity: Activity) {
            // Removing an Activity that is not listed leaves the list unchanged.
            if (activityList.contains(activity)) {
                activityList.remove(activity)
            }
        }
        //结束所有Activity
        fun removeAllActivity()
        {
            // Calls finish on every listed Activity in list order.
            for (activity in activityList){
                activity.finish()
            }
        }

        /**
         * Replaces any earlier callback; only the most recently registered one receives click
         * payloads.
         */
        fun OnRongImKeyListener(onReceived: (String) -> Unit) {
            onRongImKeyListener = onReceived
        }

    }
}
