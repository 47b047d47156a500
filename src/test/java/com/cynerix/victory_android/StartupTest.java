/*
 * Robolectric tests of the app's start-up path. Each test runs against a GameServer whose answers
 * come from a server.properties file in a per-test data folder. The splash screen is launched
 * through AppRun. The tests then judge what it did by the requests and events the server recorded,
 * the next activity started and the files unpacked. offer changes one property at a time, so a
 * test can alter the server's answer between steps of a flow. Further tests cover MyApplication's
 * wake lock and the one-pixel screen opened when the screen goes off.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.giftEffectView.MxSplashVideoView;
import com.cynerix.victory_android.utils.tool.Constants;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** SplashActivity's start-up against the game server stand-in, UpdateActivity, the retry dialog, OnePxActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Root of the server's data. offer and dataFile write into it, so any file the server is to
     * serve by name must be created here.
     */
    private File data;
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("server");
        // offers the hot update 1.0.1 to the app's bundled game 1.0.0, no app update
        server = AppRun.startServer(data, "1.0.1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Changes the server's offer; it reads server.properties on every request. */
    private void offer(String key, String value) throws Exception {
        // Loads the whole file and then stores it back, so every other key keeps its value. Only
        // the named key changes.
        Properties p = new Properties();
        File f = new File(data, "server.properties");
        try (Reader r = Files.newBufferedReader(f.toPath())) {
            p.load(r);
        }
        // An empty value is stored as an empty string, not removed. Tests use this to withdraw an
        // offer, as with hot_md5 and hot_zip.
        p.setProperty(key, value);
        try (Writer w = Files.newBufferedWriter(f.toPath())) {
            p.store(w, null);
        }
    }

    /**
     * Writes text as UTF-8 into the data folder and returns the file. Tests pass its name to
     * offer, and the server then serves it under /files/, as the APK URL checks show.
     */
    private File dataFile(String name, String text) throws Exception {
        File f = new File(data, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * True if any recorded event has exactly this name. Order and count are ignored.
     */
    private boolean reported(String event) {
        return server.events().stream().anyMatch(e -> event.equals(e.event));
    }

    /**
     * Counts exact matches of a request line such as "GET /files/res.zip", so repeated requests
     * show up. reported cannot see repeats.
     */
    private long requested(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    /** The activity class an intent opens. */
    private static String opened(Intent next) {
        // Returns null when nothing was started, so comparing against a class name fails with a
        // readable value instead of a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Where the unpacked hot update's version file lands. Its presence is the tests' sign that an
     * unzip finished.
     */
    private static File hotVersionJson() {
        return new File(Constants.Companion.getDestDirPath(), Constants.versionJson);
    }

    @Test
    public void startUpChecksTheVersionUnzipsTheHotUpdateAndEntersTheGame() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(AppActivity.class.getName(), opened(AppRun.nextStarted(30_000)));
        assertTrue(splash.isFinishing());

        // GET /click is the first request and event "0" the first event, so both come before the
        // version check.
        assertEquals("GET /click", server.requests().get(0));
        assertEquals("0", server.events().get(0).event);
        // Exactly one check and one zip download: a start that succeeds makes no retries.
        assertEquals(1, requested("POST /version/check"));
        assertEquals(1, requested("GET /files/res.zip"));
        // downloaded (55), unzipped (57), game loaded (65)
        assertTrue(AppRun.pumpUntil(() -> reported("55") && reported("57") && reported("65"), 10_000));
        File dest = new File(Constants.Companion.getDestDirPath());
        // The hot update is unpacked under the app's external files directory.
        assertTrue(dest.getPath().startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath()));
        // The version file now records the offered 1.0.1, not the bundled 1.0.0.
        assertEquals("{\"gameid\":\"10000\",\"version\":\"1.0.1\"}", new String(Files.readAllBytes(hotVersionJson().toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, "src/main.lua").isFile());
    }

    /**
     * Depth-first search for the first view whose text equals text exactly. It returns null when
     * nothing matches, so a missing button fails with a NullPointerException at the click.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aWrongMd5RetriesThenShowsTheRetryDialogWhoseButtonChecksAgain() throws Exception {
        // A checksum the served zip does not have, so each download fails verification and nothing
        // is unpacked.
        offer("hot_md5", "0123456789abcdef0123456789abcdef");
        SplashActivity splash = (SplashActivity) AppRun.launch();
        // Waits up to a minute because every retry repeats both the check and the download before
        // the dialog appears.
        assertTrue(AppRun.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 60_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QMUIDialog);
        assertTrue(dialog.isShowing());
        // the first try and maxTimes retries, each zip refused (61), none unzipped, the game not entered
        assertEquals(splash.getMaxTimes() + 1, requested("GET /files/res.zip"));
        assertEquals(splash.getMaxTimes() + 1, requested("POST /version/check"));
        assertTrue(AppRun.pumpUntil(() -> reported("61"), 10_000));
        assertFalse(hotVersionJson().exists());
        // No activity was started; the failure keeps the splash screen in place.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the server mends its md5; the dialog's button checks again
        offer("hot_md5", "");
        // Clicking the dialog button with that label must dismiss the dialog and run the whole
        // start-up again, this time with the md5 cleared.
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AppActivity.class.getName(), opened(AppRun.nextStarted(30_000)));
        assertTrue(hotVersionJson().exists());
    }

    @Test
    public void anOptionalUpdateOpensUpdateActivityAndLaterEntersTheGame() throws Exception {
        // The four properties are written one at a time. Each offer rereads the file, so all four
        // are kept.
        offer("version", "2.0.0");
        offer("force_update", "1");
        offer("update_desc", "Big news");
        offer("apk", dataFile("app.apk", "apk").getName());
        AppRun.launch();
        Intent update = AppRun.nextStarted(30_000);
        assertEquals(UpdateActivity.class.getName(), opened(update));
        // force_update 1 is passed on unchanged as is_force_update, together with the description
        // and an APK URL built from the server's base URL and the file name.
        assertEquals(1, update.getIntExtra("is_force_update", -1));
        assertEquals("Big news", update.getStringExtra("updateContent"));
        assertEquals(server.baseUrl() + "/files/app.apk", update.getStringExtra("force_file_path"));
        // is_url 0 selects downloading the APK, as the forced-update test shows. Both URL extras
        // carry the same address.
        assertEquals(0, update.getIntExtra("is_url", -1));
        assertEquals(server.baseUrl() + "/files/app.apk", update.getStringExtra("apk_download_url"));
        // No hot update is fetched while the update screen is up.
        assertEquals(0, requested("GET /files/res.zip"));

        // The started intent is run as a real activity so its buttons can be pressed.
        Activity screen = AppRun.start(update);
        assertEquals("Big news", ((TextView) screen.findViewById(R.id.contentText)).getText().toString());
        // Pressing update_next finishes the update screen, and the start-up flow then carries on
        // to the hot update.
        screen.findViewById(R.id.update_next).performClick();
        assertTrue(screen.isFinishing());
        // Later: the hot update is fetched as without an app update, then the game
        assertEquals(AppActivity.class.getName(), opened(AppRun.nextStarted(30_000)));
        assertTrue(hotVersionJson().exists());
    }

    @Test
    public void aForcedUpdateOnlyUpdatesByTheApkOrTheServersUrl() throws Exception {
        offer("version", "2.0.0");
        // force_update 2 hides the later button, leaving only the immediate update.
        offer("force_update", "2");
        File apk = dataFile("app.apk", "the new app");
        offer("apk", apk.getName());
        AppRun.launch();
        Intent update = AppRun.nextStarted(30_000);
        assertEquals(2, update.getIntExtra("is_force_update", -1));
        Activity screen = AppRun.start(update);
        assertEquals(View.GONE, screen.findViewById(R.id.update_next).getVisibility());

        // is_url 0: the APK is downloaded from the server and handed to the installer
        screen.findViewById(R.id.update_now_ok).performClick();
        // The installer intent is only started once the download is complete, so waiting for it
        // also waits for the file.
        Intent install = AppRun.nextStarted(30_000);
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, requested("GET /files/app.apk"));
        // The file is saved as Download/update.apk under external files, whatever name the server
        // uses. Its bytes must equal the served file.
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download/update.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
        // The forced update screen stays open after handing over to the installer.
        assertFalse(screen.isFinishing());
        assertEquals(0, requested("GET /files/res.zip"));

        // is_url 1: the address the server names is opened (a market or a web page)
        Intent byUrl = new Intent(update).putExtra("is_url", 1).putExtra("force_file_path", "market://details?id=new.app");
        AppRun.start(byUrl).findViewById(R.id.update_now_ok).performClick();
        // The view intent is started as soon as the button is clicked, so it is read without
        // waiting.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=new.app"), view.getData());
    }

    @Test
    public void onAFirstLaunchTheSplashVideoPlaysAndTheGameStartsAtItsEnd() throws Exception {
        offer("hot_zip", ""); // no hot update: only the video holds the game back
        offer("splash_play", "1");
        // The served video's content differs from the bundled one, so the cached copy can be
        // identified by its bytes.
        File served = dataFile("splash.mp4", "next splash video");
        offer("splash_video", served.getName());
        // the bundled splashVideo.mp4 plays; the player is told what the file holds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));

        Activity splash = AppRun.launch();
        MxSplashVideoView video = splash.findViewById(R.id.mxVideoView);
        assertTrue(AppRun.pumpUntil(video::isPlaying, 30_000));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(1, requested("POST /version/check"));
        // Five seconds into a video reported as ten seconds long, the game must not have started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The game starts only once the video has run out.
        assertEquals(AppActivity.class.getName(), opened(AppRun.nextStarted(30_000)));
        // played (67) and ended (68)
        assertTrue(AppRun.pumpUntil(() -> reported("67") && reported("68"), 10_000));

        // the server's video was fetched for the next launch
        assertTrue(AppRun.pumpUntil(() -> !CacheDiskStaticUtils.getString("splashPlayVideoPath", "").isEmpty(), 10_000));
        // The cache key holds the path of the downloaded file, and that file's bytes must equal
        // the served video.
        File cached = new File(CacheDiskStaticUtils.getString("splashPlayVideoPath"));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void theWakeLockIsTakenAgainOnceItsTenMinutesAreOver() throws Exception {
        // Works on the application object directly; no activity is needed for the wake lock.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.startWakeLock();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // Eleven minutes of looper time go past the lock's ten minutes, so the first lock is no
        // longer held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(first.isHeld());
        // Releasing and then starting must create a new lock object rather than reacquire the one
        // that timed out.
        app.releaseWakeLock();
        app.startWakeLock();
        assertNotSame(first, ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void screenOffInTheGameOpensTheOnePixelScreenAndScreenOnClosesIt() throws Exception {
        // A screen-off broadcast sent while the game screen exists must start OnePxActivity.
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent opened = AppRun.nextStarted(5_000);
        assertEquals(OnePxActivity.class.getName(), opened.getComponent().getClassName());
        Activity onePx = AppRun.start(opened);
        WindowManager.LayoutParams params = onePx.getWindow().getAttributes();
        // The one-pixel window is 1 by 1 and anchored at the top-left corner.
        assertEquals(1, params.width);
        assertEquals(1, params.height);
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        assertFalse(onePx.isFinishing());
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the screen-on broadcast, after which the one-pixel
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onePx.isFinishing());
    }
}
