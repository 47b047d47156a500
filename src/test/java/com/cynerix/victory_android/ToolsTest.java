/*
 * Robolectric tests of the Tools calls Lua makes into the game screen. Before each test, utilcode
 * is initialised, Lua's listener is started and a fully set-up AppActivity is built. A test sends
 * a call built by tools through Lua.bridge. It then reads the answer from the line Lua received
 * for that handler number and parses the JSON after the second space. Every call uses its own
 * handler number so answers cannot be confused. The calls covered are permissions, saving to the
 * album, location, photo upload to a GameServer, Alipay, gift video effects and the stored
 * login-agreement flag.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.Utils;
import com.cynerix.victory_android.utils.giftEffectView.MxVideoView;
import com.cynerix.victory_android.utils.tool.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Lua's "Tools" calls through LuaBridge.bridgeMethed, in the game's screen (AppActivity). */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set afresh in openGame for every test.
     */
    private Application app;
    private Activity game;

    @Before
    public void openGame() {
        app = RuntimeEnvironment.getApplication();
        // what utilcode's provider does as the process starts (Robolectric creates none)
        Utils.init(app);
        Lua.listen();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        // Resets the payment result on PayTask so one test's outcome cannot reach the next.
        PayTask.setResultStatus(null);
    }

    /**
     * fields are written without surrounding braces and may be empty, as the calls below show.
     */
    private static String tools(String funName, String fields) {
        return Lua.json("Tools", funName, fields);
    }

    /** Lua's call with a handler and the JSON the handler got. */
    private static JsonObject ask(String funName, String fields, int handler) throws InterruptedException {
        Lua.bridge(tools(funName, fields), handler);
        // An answer line reads "call <handler> <json>". Splitting at most into three parts keeps
        // any spaces inside the JSON intact. For example, "call 700 {...}" gives the object as
        // part 2.
        return JsonParser.parseString(Lua.await("call " + handler + " ").split(" ", 3)[2]).getAsJsonObject();
    }

    @Test
    public void permissionAnswersFollowTheDevice() throws Exception {
        // When the recorder permission is already granted, the answer comes at once with code 200
        // and data true.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("{\"code\":200,\"message\":\"success\",\"data\":true}",
                ask("openRecorderPermisson", "", 700).toString());

        // not granted: the system asks (utilcode's screen); the user refuses and chose never to be asked again
        Lua.bridge(tools("openCameaPermission", ""), 701);
        // The request opens its own screen. That screen is run, and its last permission request is
        // answered as denied.
        Activity asking = AppRun.start(AppRun.nextStarted(5_000));
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal answers code -1 but data true. A separate "event 2" line names the camera with
        // allow 0.
        JsonObject refused = JsonParser.parseString(Lua.await("call 701 ").split(" ", 3)[2]).getAsJsonObject();
        assertEquals(-1, refused.get("code").getAsInt());
        assertTrue(refused.get("data").getAsBoolean());
        assertEquals(JsonParser.parseString("{\"type\":\"cam\",\"allow\":\"0\"}"),
                JsonParser.parseString(Lua.await("event 2 ").substring("event 2 ".length())));
    }

    @Test
    public void openNeedPermissionAnswersAtOnceWhenAllAreGranted() throws Exception {
        // With OAID support off and all seven permissions granted, the answer lists these five
        // groups in this order.
        Constants.Companion.setAuthoSupportOaid(false);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertEquals("[\"MICROPHONE\",\"LOCATION\",\"STORAGE\",\"CAMERA\",\"PHONE\"]",
                ask("openNeedPermission", "", 706).get("data").toString());
    }

    @Test
    public void saveToAlbumPutsTheImageInTheMediaStore() throws Exception {
        // Robolectric has no media store, so AppRun's provider is registered under its authority
        // and keeps each inserted row for inspection.
        AppRun.MediaStoreProvider media = Robolectric.setupContentProvider(AppRun.MediaStoreProvider.class, MediaStore.AUTHORITY);
        File image = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4 by 3 PNG, so the size read back from the album shows the same image was stored.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JsonObject saved = ask("saveToAlbum", "\"imagePath\":\"" + image.getPath() + "\"", 710);
        assertEquals(200, saved.get("code").getAsInt());
        assertEquals(image.getPath(), saved.get("data").getAsString());
        assertEquals(1, media.rows.size());
        ContentValues row = media.rows.get(0);
        // IS_PENDING ends at 0, so the insert was published. The relative path is DCIM/ followed
        // by the package name.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals("DCIM/" + app.getPackageName(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The row's DATA column points at the copied file, which must decode to the same 4 by 3
        // size.
        Bitmap inAlbum = BitmapFactory.decodeFile(row.getAsString(MediaStore.MediaColumns.DATA));
        assertNotNull(inAlbum);
        assertEquals(4, inAlbum.getWidth());
        assertEquals(3, inAlbum.getHeight());

        // no image named: nothing saved, Lua told so
        assertEquals("{\"code\":-1,\"message\":\"保存失败\",\"data\":\"\"}", ask("saveToAlbum", "\"imagePath\":\"\"", 711).toString());
        // Still one row: the failed call inserted nothing.
        assertEquals(1, media.rows.size());
    }

    @Test
    public void getLocationAnswersTheDevicesFixInWgs84() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // asked again before any fix: the first search stops, and the fix is answered once
        Lua.bridge(tools("getLocation", ""), 721);
        Lua.bridge(tools("getLocation", ""), 722);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // A single simulated GPS fix at a known point is fed to the location manager's listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Lua.await("call 722 ");
        // The condition never holds, so this only pumps for 300 ms to give any late duplicate
        // answer time to arrive.
        AppRun.pumpUntil(() -> false, 300);
        // Exactly one answer reached handler 722, and no location listener is left registered.
        assertEquals(1, Lua.lines().stream().filter(l -> l.startsWith("call 722 ")).count());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        // A third request after the fix is answered with that position, compared to within 1e-4
        // degrees.
        JsonObject data = ask("getLocation", "", 720).getAsJsonObject("data");
        // the stand-in hands over gcj02 (offset by some hundred metres in China); the app converts it back
        assertEquals(31.2304, data.get("latitude").getAsDouble(), 1e-4);
        assertEquals(121.4737, data.get("longitude").getAsDouble(), 1e-4);
    }

    @Test
    public void uploadPhotoAnswersTheUrlsOfTheStoredObjects() throws Exception {
        // Only this test needs a server, so it starts one itself. The finally block stops it even
        // when an assertion fails.
        GameServer server = AppRun.startServer(folder.newFolder("server"), "1.0.0");
        try {
            File first = folder.newFile("a.jpg");
            File second = folder.newFile("b.jpg");
            Files.write(first.toPath(), "first photo".getBytes());
            Files.write(second.toPath(), "second photo, longer".getBytes());
            // The same upload config is sent with both upload calls.
            String config = "\"config\":{\"AccessKeyId\":\"id\",\"AccessKeySecret\":\"secret\",\"SecurityToken\":\"token\","
                    + "\"Expiration\":\"2099-01-01T00:00:00Z\"}";
            JsonArray urls = ask("uploadPhoto", "\"localPhotos\":[\"" + first.getPath() + "\",\"" + second.getPath() + "\"],"
                    + config, 730).getAsJsonArray("data");
            assertEquals(2, urls.size());
            // each URL in the order of the photos, under the server's bucket, serving that photo
            File[] photos = {first, second};
            for (int i = 0; i < 2; i++) {
                String url = urls.get(i).getAsString();
                assertTrue(url, url.startsWith(server.baseUrl() + "/dldoss/victory/img/") && url.endsWith(".jpg"));
                // The object key is the URL minus the base URL and its slash. The stored bytes
                // must equal the photo, and fetching the URL must return them again.
                byte[] stored = server.objects().get(url.substring(server.baseUrl().length() + 1));
                assertArrayEquals(Files.readAllBytes(photos[i].toPath()), stored);
                try (InputStream in = new URL(url).openStream()) {
                    assertArrayEquals(stored, in.readAllBytes());
                }
            }
            // a photo that can't be read fails the answer; its slot is empty
            JsonObject failed = ask("uploadPhoto", "\"localPhotos\":[\"" + first.getPath() + "\",\"" + new File(folder.getRoot(), "gone.jpg")
                    + "\"]," + config, 731);
            assertEquals(-1, failed.get("code").getAsInt());
            assertTrue(failed.getAsJsonArray("data").get(0).getAsString().endsWith(".jpg"));
            assertEquals("", failed.getAsJsonArray("data").get(1).getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLiPayAnswersUnpaid() throws Exception {
        // With no payment result set, the pay call fails with code -1 and data false, and a toast
        // shows the same message.
        JsonObject answer = ask("aLiPay", "\"orderInfo\":\"app_id=1&biz_content=order-1\"", 740);
        assertEquals("{\"code\":-1,\"message\":\"支付失败\",\"data\":false}", answer.toString());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the MxVideoView children of the root layout inside the content view, which is where
     * the effect views appear.
     */
    private int effectViews() {
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            n += layout.getChildAt(i) instanceof MxVideoView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void giftEffectIsShownUntilItEndsOrIsStopped() throws Exception {
        File effect = folder.newFile("rocket.mp4");
        // This file is reported as 3 seconds long, so playback ends on its own and answers the
        // handler with the file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(effect.getPath()), new ShadowMediaPlayer.MediaInfo(3_000, 0));
        String play = "\"fileName\":\"" + effect.getPath() + "\",\"x\":10,\"y\":20,\"width\":300,\"height\":400";
        Lua.bridge(tools("playVideoEffct", play), 750);
        // The effect view appears within a second, and it is gone once the end answer arrives.
        assertTrue(AppRun.pumpUntil(() -> effectViews() == 1, 1_000));
        JsonObject ended = JsonParser.parseString(Lua.await("call 750 ").split(" ", 3)[2]).getAsJsonObject();
        assertEquals(effect.getPath(), ended.get("data").getAsString());
        assertEquals(0, effectViews());

        Lua.bridge(tools("playVideoEffct", play), 751);
        assertTrue(AppRun.pumpUntil(() -> effectViews() == 1, 1_000));
        // Stopping a playing effect answers 200 and removes its view. A second stop of the same
        // file answers -1.
        assertEquals(200, ask("stop", "\"fileName\":\"" + effect.getPath() + "\"", 752).get("code").getAsInt());
        assertEquals(0, effectViews());
        assertEquals(-1, ask("stop", "\"fileName\":\"" + effect.getPath() + "\"", 753).get("code").getAsInt());
        // past the effect's length: the stopped one never ends on its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppRun.pumpUntil(() -> false, 200);
        assertTrue(Lua.lines().stream().noneMatch(l -> l.startsWith("call 751 ")));

        // the two-head effect with one user shows its heads, and stop takes both its views away
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_000, 0));
        Lua.bridge(tools("playVideoEffctWithDoubleUserHeads", play + ",\"userInfos\":[{\"gender\":1,\"isLeft\":1,"
                + "\"size\":{\"width\":150,\"height\":150},\"point\":{\"x\":10,\"y\":10}}]"), 754);
        // The double-head effect adds two views, and one stop must remove both.
        assertTrue(AppRun.pumpUntil(() -> effectViews() == 2, 1_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(200, ask("stop", "\"fileName\":\"" + effect.getPath() + "\"", 755).get("code").getAsInt());
        assertEquals(0, effectViews());
    }

    @Test
    public void loginAgreeKeyIsKept() throws Exception {
        // def is answered while nothing is stored. Once false is set, it wins over def true. A set
        // answers the value it stored, and a get without def returns the stored value.
        assertEquals(true, ask("getLoginAgreeKey", "\"def\":true", 760).get("data").getAsBoolean());
        // Sent without a handler, so no answer is awaited.
        Lua.bridge(tools("setLoginAgreeKey", "\"isAgree\":false"));
        assertEquals(false, ask("getLoginAgreeKey", "\"def\":true", 761).get("data").getAsBoolean());
        assertEquals(true, ask("setLoginAgreeKey", "\"isAgree\":true", 762).get("data").getAsBoolean());
        assertEquals(true, ask("getLoginAgreeKey", "", 763).get("data").getAsBoolean());
    }
}
