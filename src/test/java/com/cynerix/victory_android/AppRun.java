package com.cynerix.victory_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app under Robolectric as a device would: from its launcher intent, following the screens it opens. */
final class AppRun {
    private AppRun() {
    }

    /**
     * Writes the game server's sample data into dir (offering the hot update smallVersion), starts the server on a free
     * port over it and points the app at it; answers the server, which the test stops.
     */
    static GameServer startServer(File dir, String smallVersion) throws IOException {
        // Port 0 lets the system pick a free port; baseUrl() carries the port it chose.
        GameServer.writeSampleData(dir, smallVersion);
        GameServer server = GameServer.start(0, dir);
        useServer(server);
        return server;
    }

    /** Points the app's settings at the local game server, as a run does before the app asks its server anything. */
    static void useServer(GameServer server) {
        // what utilcode's UtilsFileProvider does as the process starts; Robolectric creates no providers, so utilcode
        // would keep the first test's Application (its cache, its startActivity)
        Utils.init(RuntimeEnvironment.getApplication());
        // Written after Utils.init, so the values go into the cache of this test's Application.
        CacheDiskStaticUtils.put("host.url", server.baseUrl());
        CacheDiskStaticUtils.put("oss.endpoint", server.baseUrl());
        CacheDiskStaticUtils.put("oss.callback.url", server.baseUrl() + "/dldoss/");
    }

    /** Starts the activity that the launcher intent names. */
    static Activity launch() throws ClassNotFoundException {
        // a device with its storage mounted: the app's external files dir (hot update, downloads) is in Robolectric's
        // sandbox, not "" + "/assets" at the filesystem's root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names its activity explicitly, so start can read its component.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity. An intent
        // without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create and resume before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, its clock going on in steps of 100 ms while the real time for network answers
     * passes, until the condition holds or timeoutMs of real time are gone; answers the condition.
     */
    static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline. A condition that already holds answers
            // true without pumping.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper's clock 100 ms, while only about 10 ms of real time
            // pass. One real second of waiting is up to about ten seconds of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real pause gives the server and the network threads time to answer.
            Thread.sleep(10);
        }
        return true;
    }

    /** Waits for the next activity that the app starts and answers its intent, or null within timeoutMs. */
    static Intent nextStarted(long timeoutMs) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // answered only once.
        pumpUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return started[0];
    }

    /** A device's media store: rows in memory, each image a file under the public DCIM folder. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is a copy, so later changes to the caller's values leave it as inserted.
            ContentValues row = new ContentValues(values);
            // RELATIVE_PATH and DISPLAY_NAME must be given. A missing name makes new File throw.
            // An existing folder is kept.
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            rows.add(row);
            // Ids start at 1: the first insert gets id 1, which row() maps back to index 0.
            Uri item = ContentUris.withAppendedId(uri, rows.size());
            // the item's contents are written to its file (handed to ContentResolver.openOutputStream this way, as
            // Robolectric can't close a ParcelFileDescriptor without java.io opened to it)
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        private ContentValues row(Uri uri) {
            // An id that no insert handed out, or a URI without one, throws
            // IndexOutOfBoundsException.
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            row(uri).putAll(values);
            // Always reports one row changed.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the projected columns and one row. A column the row lacks
            // comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            ContentValues row = row(uri);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is removed, so every id keeps pointing at its row.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
    }
}
