/*
 * init installs one process-wide handler. On a crash it builds a plain-text report with the time,
 * app version, device and stack trace, saves it, uploads it, and then passes the crash to the
 * handler that was registered before it. The collecting step runs inside a catch, so the earlier
 * handler is still reached when saving or uploading fails.
 */
package com.cynerix.victory_android.utils.tool;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects uncaught crashes: each one is written to a file under the app's files/crash folder and
 * reported with ApkUtil.updateError, then handed on to the handler that was there before.
 */
public class CrashCollectHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashCollectHandler";
    /**
     * Created eagerly; getInstance always returns this object, and init registers it as the
     * default handler.
     */
    private static final CrashCollectHandler sInstance = new CrashCollectHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashCollectHandler() {
    }

    public static CrashCollectHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than a passed-in Activity. It is set before
        // registration, so a crash delivered through the default handler finds it non-null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A second init keeps the first default handler instead of chaining to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String report = buildReport(thread, ex);
            saveToFile(report);
            ApkUtil.Companion.updateError(report);
        } catch (Throwable e) {
            Log.e(TAG, "collect crash failed", e);
        }
        // With no earlier handler, nothing more happens once the report is recorded.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("crash " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        pw.println("version " + DeviceUtil.getVersionName(mContext) + " (" + DeviceUtil.getVersionCode(mContext) + ")");
        pw.println("device " + Build.MANUFACTURER + " " + Build.MODEL + " android " + Build.VERSION.RELEASE);
        pw.println("thread " + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private void saveToFile(String report) throws Exception {
        File dir = new File(mContext.getFilesDir(), "crash");
        // If the folder cannot be created the report is not saved, but uncaughtException still
        // uploads it.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // File names change only once per second, so a second report within the same second
        // overwrites the first file.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(report.getBytes("UTF-8"));
        }
    }
}
