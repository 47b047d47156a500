/*
 * Keeps the registration id, alias, tags and stopped state in the app's SharedPreferences and
 * answers each alias and tag call at once through JPushDelivery, where the real JPush SDK sends
 * these operations to its push server and answers when the server replies.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushDelivery;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JPush Android SDK's JPushInterface (not served / can't run on a JVM): the push
 * service's side on this device. The registration id, alias, tags and the stopped state are kept
 * in the app's SharedPreferences (what the push server keeps per device); init registers and
 * connects; every alias/tag operation answers through the app's JPushMessageReceiver with the
 * caller's sequence and an error code: 0, {@link #ERROR_NOT_INITIALISED} before init, or
 * {@link #ERROR_PUSH_STOPPED} after stopPush. Local notifications are posted through
 * NotificationManager at their broadcast time.
 */
public class JPushInterface {

    /** Error code of an alias/tag operation made before init. */
    public static final int ERROR_NOT_INITIALISED = 1;
    /** Error code of an alias/tag operation made while push is stopped. */
    public static final int ERROR_PUSH_STOPPED = 2;

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stand_in";
    private static final String CHANNEL = "jpush_notifications";

    private static boolean debugMode;
    private static boolean initialised;
    private static boolean connected;
    private static int latestNotificationNumber;
    private static DefaultPushNotificationBuilder defaultBuilder = new DefaultPushNotificationBuilder();
    private static final Map<Integer, DefaultPushNotificationBuilder> builders = new HashMap<>();
    private static final Map<Long, Runnable> pendingLocal = new HashMap<>();
    private static final LinkedHashSet<Integer> posted = new LinkedHashSet<>();
    private static Handler handler;
    private static Context process;

    // ---- connection --------------------------------------------------------------------------

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers the device on first use and connects unless push was stopped. */
    public static void init(Context context) {
        process(context);
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("registration_id", "").isEmpty()) {
            // The real SDK gets the registration id from the push server, but this one is made on
            // the device; setting the top bit keeps the hex string at 16 digits, so every id is
            // the same length.
            String id = Long.toHexString(new SecureRandom().nextLong() | Long.MIN_VALUE);
            prefs.edit().putString("registration_id", id).apply();
            log("registered " + id);
        }
        initialised = true;
        if (!isPushStopped(context) && !connected) {
            connect(context);
        }
    }

    private static void connect(Context context) {
        connected = true;
        final String id = getRegistrationID(context);
        JPushDelivery.deliver(context, (r, c) -> r.onRegister(c, id));
        JPushDelivery.deliver(context, (r, c) -> r.onConnected(c, true));
    }

    public static void stopPush(Context context) {
        process(context);
        prefs(context).edit().putBoolean("stopped", true).apply();
        if (connected) {
            connected = false;
            JPushDelivery.deliver(context, (r, c) -> r.onConnected(c, false));
        }
    }

    public static void resumePush(Context context) {
        process(context);
        prefs(context).edit().putBoolean("stopped", false).apply();
        if (initialised && !connected) {
            connect(context);
        }
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static boolean getConnectionState(Context context) {
        process(context);
        return connected;
    }

    /** The device's registration id, "" before the first init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    // ---- alias -------------------------------------------------------------------------------

    public static void setAlias(Context context, int sequence, String alias) {
        int code = state(context);
        if (code == 0) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        aliasResult(context, sequence, code, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        int code = state(context);
        if (code == 0) {
            prefs(context).edit().remove("alias").apply();
        }
        aliasResult(context, sequence, code, null);
    }

    public static void getAlias(Context context, int sequence) {
        int code = state(context);
        aliasResult(context, sequence, code, code == 0 ? prefs(context).getString("alias", null) : null);
    }

    private static void aliasResult(Context context, int sequence, int code, String alias) {
        final JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setErrorCode(code);
        message.setAlias(alias);
        JPushDelivery.deliver(context, (r, c) -> r.onAliasOperatorResult(c, message));
    }

    // ---- tags --------------------------------------------------------------------------------

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> valid = filterValidTags(tags);
        int code = state(context);
        if (code == 0) {
            storeTags(context, valid);
        }
        tagResult(context, sequence, code, valid);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> valid = filterValidTags(tags);
        int code = state(context);
        if (code == 0) {
            Set<String> all = storedTags(context);
            all.addAll(valid);
            storeTags(context, all);
        }
        tagResult(context, sequence, code, valid);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> valid = filterValidTags(tags);
        int code = state(context);
        if (code == 0) {
            Set<String> all = storedTags(context);
            all.removeAll(valid);
            storeTags(context, all);
        }
        tagResult(context, sequence, code, valid);
    }

    public static void cleanTags(Context context, int sequence) {
        int code = state(context);
        if (code == 0) {
            storeTags(context, new HashSet<>());
        }
        tagResult(context, sequence, code, null);
    }

    public static void getAllTags(Context context, int sequence) {
        int code = state(context);
        tagResult(context, sequence, code, code == 0 ? storedTags(context) : null);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        int code = state(context);
        final JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setErrorCode(code);
        message.setCheckTag(tag);
        message.setTagCheckOperator(true);
        message.setTagCheckStateResult(code == 0 && storedTags(context).contains(tag));
        JPushDelivery.deliver(context, (r, c) -> r.onCheckTagOperatorResult(c, message));
    }

    /** The tags that can be set: the non-blank ones. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !tag.trim().isEmpty()) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    private static void tagResult(Context context, int sequence, int code, Set<String> tags) {
        final JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setErrorCode(code);
        message.setTags(tags);
        JPushDelivery.deliver(context, (r, c) -> r.onTagOperatorResult(c, message));
    }

    private static Set<String> storedTags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags", new HashSet<>()));
    }

    private static void storeTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    private static int state(Context context) {
        process(context);
        if (!initialised) {
            return ERROR_NOT_INITIALISED;
        }
        return isPushStopped(context) ? ERROR_PUSH_STOPPED : 0;
    }

    // ---- notifications -----------------------------------------------------------------------

    /** Opening statistics belong to the push server, which this stand-in has none of: logged only. */
    public static void reportNotificationOpened(Context context, String msgId) {
        log("notification opened " + msgId);
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = notificationManager(context);
        for (Integer id : posted) {
            manager.cancel(id);
        }
        posted.clear();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        notificationManager(context).cancel(notificationId);
        posted.remove(notificationId);
    }

    /** Applies to pushed notifications; this stand-in receives none from a server, so logged only. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        log("push time " + weekDays + " " + startHour + "-" + endHour);
    }

    /** Applies to pushed notifications; this stand-in receives none from a server, so logged only. */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        log("silence time " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }

    /** 1 when the app may show notifications, else 0. */
    public static int isNotificationEnabled(Context context) {
        return notificationManager(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports the notification switch to the receiver (source 0) and, when it is off, opens the
     * app's notification settings so the user can turn it on.
     */
    public static void requestPermission(Context context) {
        final boolean enabled = isNotificationEnabled(context) == 1;
        JPushDelivery.deliver(context, (r, c) -> r.onNotificationSettingsCheck(c, enabled, 0));
        if (!enabled) {
            goToAppNotificationSettings(context);
        }
    }

    public static void setDefaultPushNotificationBuilder(DefaultPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    /** How many of the service's notifications stay in the tray; below 1 there is no limit. */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
        trimPosted(context);
    }

    /** Crash reports go to the push server, which this stand-in has none of: logged only. */
    public static void initCrashHandler(Context context) {
        log("crash handler on");
    }

    public static void stopCrashHandler(Context context) {
        log("crash handler off");
    }

    /** Page statistics go to the push server, which this stand-in has none of: logged only. */
    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    /** Launchers have no common badge API: logged only. */
    public static void setBadgeNumber(Context context, int number) {
        log("badge " + number);
    }

    // ---- local notifications ------------------------------------------------------------------

    /** Posts the notification at its broadcast time; one with the same id still pending is replaced. */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        process(context);
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final long id = notification.getNotificationId();
        Runnable previous = pendingLocal.remove(id);
        if (previous != null) {
            handler().removeCallbacks(previous);
        }
        Runnable post = new Runnable() {
            @Override
            public void run() {
                pendingLocal.remove(id);
                postLocal(app, notification);
            }
        };
        pendingLocal.put(id, post);
        handler().postDelayed(post, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        Runnable pending = pendingLocal.remove(notificationId);
        if (pending != null) {
            handler().removeCallbacks(pending);
        }
        clearNotificationById(context, (int) notificationId);
    }

    public static void clearLocalNotifications(Context context) {
        for (Runnable pending : pendingLocal.values()) {
            handler().removeCallbacks(pending);
        }
        pendingLocal.clear();
        clearAllNotifications(context);
    }

    private static void postLocal(Context context, JPushLocalNotification local) {
        NotificationManager manager = notificationManager(context);
        String title = local.getTitle() != null ? local.getTitle()
                : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        final NotificationMessage message = new NotificationMessage(String.valueOf(local.getNotificationId()),
                (int) local.getNotificationId(), title, local.getContent(), local.getExtras(), 0);
        if (!manager.areNotificationsEnabled()) {
            JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageUnShow(c, message));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        DefaultPushNotificationBuilder builder = builders.get((int) local.getBuilderId());
        Notification notification = (builder != null ? builder : defaultBuilder)
                .build(context, CHANNEL, title, local.getContent());
        manager.notify(message.notificationId, notification);
        posted.remove(message.notificationId);
        posted.add(message.notificationId);
        trimPosted(context);
        JPushDelivery.deliver(context, (r, c) -> r.onNotifyMessageArrived(c, message));
    }

    private static void trimPosted(Context context) {
        if (latestNotificationNumber < 1) {
            return;
        }
        ArrayList<Integer> oldestFirst = new ArrayList<>(posted);
        for (int i = 0; i < oldestFirst.size() - latestNotificationNumber; i++) {
            clearNotificationById(context, oldestFirst.get(i));
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    /**
     * The connection is the running app's: a new Application (an app restart, as in each
     * Robolectric test) starts unconnected and uninitialised, with no notifications of its own.
     */
    private static void process(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != process) {
            process = app;
            initialised = false;
            connected = false;
            pendingLocal.clear();
            posted.clear();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void log(String text) {
        if (debugMode) {
            Log.d(TAG, text);
        }
    }
}
