/*
 * Boots a local game server on a data folder, writing sample data for version 1.0.1 when
 * server.properties is missing, and points AppRun at it. It then sets up the Robolectric device:
 * media that lasts 3 s, every requested permission granted, a GPS fix and a media-store provider.
 * Next it launches the app and follows each started intent, pressing Later on an optional
 * UpdateActivity and stopping on a forced one, until AppActivity opens or no intent arrives. It
 * then prints the server's requests and the hot-update folder, and, if -Dcalls names a file, runs
 * that file's Lua calls on their own thread while AppRun.pumpUntil waits. The server is stopped in
 * finally on every path, the early returns included.
 */
package com.cynerix.victory_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cynerix.victory_android.utils.tool.Constants;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;

import gameserver.GameServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (README's start command): the game server stand-in, then the app booted from its launcher intent,
 * through SplashActivity's real flow to AppActivity, then Lua's calls from the file in -Dcalls. Not a test:
 * it only shows what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Prefixes each progress line with [start] so it stands out in the test output.
     */
    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    @Test
    public void start() throws Exception {
        // The folder defaults to target/gameserver-data unless -Dserver.data is given, and it is
        // kept between runs. Sample data is therefore written only when server.properties is not
        // already a file there.
        File data = new File(System.getProperty("server.data", "target/gameserver-data"));
        if (!new File(data, "server.properties").isFile()) {
            GameServer.writeSampleData(data, "1.0.1");
        }
        // The address used below comes from server.baseUrl(), not from the port number passed
        // here.
        GameServer server = GameServer.start(0, data);
        try {
            AppRun.useServer(server);
            // the device's player: any splash video it opens plays for 3 s
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_000, 0));
            // the device: its user granted what the app asks for, and it has a location fix
            Application app = RuntimeEnvironment.getApplication();
            // Grants exactly the permissions the manifest requests, read back through
            // PackageManager.GET_PERMISSIONS, so the app's permission checks find them granted.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            // The fix carries the current time rather than 0, so it reads as a fresh fix.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // and a media store that takes images into the album, as a device's does
            Robolectric.setupContentProvider(AppRun.MediaStoreProvider.class, MediaStore.AUTHORITY);
            say("game server at " + server.baseUrl() + " serving " + data.getAbsolutePath());
            Activity activity = AppRun.launch();
            say("launched " + activity.getClass().getSimpleName());
            Intent next;
            // The loop ends when nextStarted gives null, its wait being 60 000 ms. Each intent it
            // does give is started and checked.
            while ((next = AppRun.nextStarted(60_000)) != null) {
                activity = AppRun.start(next);
                say("opened " + activity.getClass().getSimpleName());
                if (activity instanceof UpdateActivity) {
                    // The visibility of the Later button (update_next) decides whether the update
                    // is optional or forced. A forced update leaves nothing more to follow.
                    boolean optional = activity.findViewById(R.id.update_next).getVisibility() == View.VISIBLE;
                    say("update offered: " + ((TextView) activity.findViewById(R.id.contentText)).getText()
                            + (optional ? " (optional: pressing Later)" : " (forced: only Update now is shown)"));
                    if (!optional) {
                        // Returning here skips the request dump and the Lua calls, but finally
                        // still stops the server.
                        return;
                    }
                    // After Later is clicked, the next pass of the loop waits for whatever intent
                    // it starts.
                    activity.findViewById(R.id.update_next).performClick();
                } else if (activity instanceof AppActivity) {
                    break;
                }
            }
            // The latest dialog counts only if it is still showing after the loop; such a dialog
            // is reported as the retry dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                say("retry dialog shown after repeated failures");
            }
            for (String event : server.requests()) {
                say("server had: " + event);
            }
            // This is reached when intents ran out, or when the loop stopped on something other
            // than AppActivity.
            if (!(activity instanceof AppActivity)) {
                say("the game did not start");
                return;
            }
            // Lists the top-level names in the hot-update folder. If the folder does not exist,
            // list() gives null, which Arrays.toString prints as "null".
            say("hot-update folder " + Constants.Companion.getDestDirPath() + ": "
                    + Arrays.toString(new File(Constants.Companion.getDestDirPath()).list()));
            String calls = System.getProperty("calls");
            // Without -Dcalls the run ends once the game has opened.
            if (calls == null || calls.isEmpty()) {
                return;
            }
            say("Lua calls from " + calls);
            // The calls run on their own thread so this thread stays free to pump the main looper.
            Thread lua = new Thread(() -> {
                try (Reader in = new FileReader(calls)) {
                    Cocos2dxLuaJavaBridge.runLuaCalls(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            lua.start();
            // Waits up to 600 000 ms for the Lua thread to end, then pumps 2 000 ms more for work
            // it left behind. It then idles the main looper so anything still queued runs before
            // the server stops.
            AppRun.pumpUntil(() -> !lua.isAlive(), 600_000);
            AppRun.pumpUntil(() -> false, 2_000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }
}
