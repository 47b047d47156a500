/*
 * Tests the app's core rules against a GameServer started fresh in a temporary folder before each
 * test and stopped after it. External storage is marked mounted and Lua.listen() is called first,
 * so bridge answers can be awaited. A bridge answer is read as a "call <handler> <json>" line
 * followed by "release <handler>". HTTP results come back through Answers, a BaseCallback that
 * records each callback in order and marks any that arrived off the main thread. The version-check
 * test starts the app twice and counts server requests, and the device-id test clears storage
 * layers one by one to show where the id is read from.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.cynerix.victory_android.bridge.Tools.Tools_DeviceKt;
import com.cynerix.victory_android.utils.network.BaseCallback;
import com.cynerix.victory_android.utils.network.DownLoadEntity;
import com.cynerix.victory_android.utils.network.OkHttpHelper;
import com.cynerix.victory_android.utils.network.ReturnData;
import com.cynerix.victory_android.utils.tool.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The core rules as the app's own callers use them: ReturnData's JSON in bridge answers, OkHttpHelper's
 * callbacks against the game server stand-in, the version.json that the version check posts, and the
 * device id that Tools_Device keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * TemporaryFolder gives each test its own server data and download targets, and removes them
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private File data;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("server");
        // The sample data is for version 1.0.1, newer than the packaged 1.0.0, so version checks
        // are offered a hot update.
        server = AppRun.startServer(data, "1.0.1");
        // Reports external storage as mounted, as a device with storage would.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Lua.listen();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The JSON the Lua function handler received (and was then released). */
    private static JsonElement answer(int handler) throws InterruptedException {
        // Waits for the handler's call line, then for its release, and only then parses the JSON
        // after the prefix. For example, with handler 401 the prefix "call 401 " is 9 characters
        // long, and everything after them is the answer.
        String line = Lua.await("call " + handler + " ");
        Lua.await("release " + handler);
        return JsonParser.parseString(line.substring(("call " + handler + " ").length()));
    }

    @Test
    public void bridgeAnswersAreReturnDataJson() throws Exception {
        // With microphone, camera and storage granted, openVideoRecordPermisson answers code 200
        // with those three names in that order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Lua.bridge("{\"className\":\"Tools\",\"funName\":\"openVideoRecordPermisson\"}", 401);
        assertEquals(JsonParser.parseString("{\"code\":200,\"message\":\"success\",\"data\":[\"MICROPHONE\",\"CAMERA\",\"STORAGE\"]}"),
                answer(401));
        // Stopping a file that is not playing answers code -1, with the file name echoed back as
        // data.
        Lua.bridge("{\"className\":\"Tools\",\"funName\":\"stop\",\"fileName\":\"/nope.mp4\"}", 402);
        assertEquals(JsonParser.parseString("{\"code\":-1,\"message\":\"没有在播放的特效\",\"data\":\"/nope.mp4\"}"), answer(402));
    }

    /** Records a request's answers in order ("onResponse 200", "onSuccess ...", "onError 404 ...", ...). */
    private abstract static class Answers<T> extends BaseCallback<T> {
        /**
         * Both lists are synchronized because callbacks may add to them from another thread while
         * the test thread reads them.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<>());
        final List<long[]> progress = Collections.synchronizedList(new ArrayList<>());
        /**
         * volatile so the test thread sees the value onSuccess stored.
         */
        volatile Object result;

        private void add(String answer) {
            // Every answer is handed over on the main thread, where the app's callbacks touch views.
            got.add(Looper.myLooper() == Looper.getMainLooper() ? answer : answer + " (not on main)");
        }

        @Override
        public void onFailure(Request request, IOException e) {
            add("onFailure");
        }

        @Override
        public void onResponse(Response response) {
            add("onResponse " + response.code());
        }

        @Override
        public void onSuccess(Response response, Object t) {
            result = t;
            add("onSuccess");
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            add("onError " + code);
        }

        @Override
        public void onProgress(Response response, long total, long current) {
            // Each report is kept as {total, current}; the download test reads only the last one.
            progress.add(new long[]{total, current});
        }

        List<String> await() throws InterruptedException {
            // onResponse alone is not a final answer, so the wait is for the first other entry.
            // The extra 200 ms pump catches any answer that wrongly follows it. The copy keeps
            // later additions from changing what the test compares.
            AppRun.pumpUntil(() -> got.stream().anyMatch(a -> !a.startsWith("onResponse")), 10_000);
            AppRun.pumpUntil(() -> false, 200);
            return new ArrayList<>(got);
        }
    }

    @Test
    public void okHttpHelperHandsOverParsedBodiesAndDownloads() throws Exception {
        Map<String, Object> click = new HashMap<>();
        // The server records the click as an event; the annoy value comes back as its deviceId,
        // which the last assertion looks for.
        click.put("event", 407);
        click.put("annoy", "device 407");
        Answers<String> clicked = new Answers<String>() {};
        new OkHttpHelper().get(server.baseUrl() + "/click", click, clicked);
        assertEquals(List.of("onResponse 200", "onSuccess"), clicked.await());
        // With T = String the body is handed over as raw text.
        assertEquals("{\"code\":200,\"message\":\"success\"}", clicked.result);
        assertTrue(server.events().stream().anyMatch(e -> "407".equals(e.event) && "device 407".equals(e.deviceId)));

        Map<String, Object> check = new HashMap<>();
        check.put("version", "1.0.0");
        check.put("small_version", "1.0.0");
        Answers<ReturnData<Object>> checked = new Answers<ReturnData<Object>>() {};
        // Posting 1.0.0 to a server that holds 1.0.1 gets a hot-update offer. With T =
        // ReturnData<Object>, Gson parses the body, so is_hot_update arrives as the Double 1.0 and
        // data as a Map.
        new OkHttpHelper().post(server.baseUrl() + "/version/check", check, checked);
        assertEquals(List.of("onResponse 200", "onSuccess"), checked.await());
        ReturnData<?> returnData = (ReturnData<?>) checked.result;
        assertEquals(200, returnData.getCode());
        Map<?, ?> offer = (Map<?, ?>) returnData.getData();
        assertEquals(1.0, offer.get("is_hot_update"));
        String zipUrl = (String) offer.get("hot_file_path");
        assertEquals(server.baseUrl() + "/files/res.zip", zipUrl);

        File local = new File(folder.getRoot(), "appZip/res.zip");
        Answers<Object> downloaded = new Answers<Object>() {};
        // The target path goes in the params under localPath; the test does not create its appZip
        // folder beforehand.
        new OkHttpHelper().downLoadFile(zipUrl, Map.of("localPath", local.getPath()), downloaded);
        assertEquals(List.of("onResponse 200", "onSuccess"), downloaded.await());
        assertEquals(new DownLoadEntity(local.getPath(), zipUrl), downloaded.result);
        byte[] zip = Files.readAllBytes(new File(data, "res.zip").toPath());
        assertArrayEquals(zip, Files.readAllBytes(local.toPath()));
        // The last progress report has both total and current equal to the zip's length, so the
        // download reached its end.
        long[] last = downloaded.progress.get(downloaded.progress.size() - 1);
        assertEquals(zip.length, last[0]);
        assertEquals(zip.length, last[1]);
    }

    @Test
    public void okHttpHelperReportsErrorsAndFailures() throws Exception {
        Answers<String> missing = new Answers<String>() {};
        // A 404 reaches the callback only as onError, with no onResponse before it.
        new OkHttpHelper().get(server.baseUrl() + "/nothing", null, missing);
        assertEquals(List.of("onError 404"), missing.await());
        // A 2xx body that is not the ReturnData the caller asked for.
        Answers<ReturnData<Object>> notJson = new Answers<ReturnData<Object>>() {};
        // Read under ReturnData, the zip bytes do not parse, so onResponse 200 is followed by
        // onError carrying the same 200.
        new OkHttpHelper().get(server.baseUrl() + "/files/res.zip", null, notJson);
        assertEquals(List.of("onResponse 200", "onError 200"), notJson.await());
        File local = new File(folder.getRoot(), "missing.zip");
        Answers<Object> noFile = new Answers<Object>() {};
        new OkHttpHelper().downLoadFile(server.baseUrl() + "/files/missing.zip", Map.of("localPath", local.getPath()), noFile);
        assertEquals(List.of("onError 404"), noFile.await());

        // Binding port 0 picks a free port. Closing the socket at once leaves nothing listening
        // there, so each request to it fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String nobody = "http://127.0.0.1:" + closedPort;
        Answers<String> get = new Answers<String>() {};
        new OkHttpHelper().get(nobody + "/click", null, get);
        Answers<ReturnData<Object>> post = new Answers<ReturnData<Object>>() {};
        new OkHttpHelper().post(nobody + "/version/check", Map.of("version", "1.0.0"), post);
        Answers<Object> download = new Answers<Object>() {};
        new OkHttpHelper().downLoadFile(nobody + "/files/res.zip", Map.of("localPath", local.getPath()), download);
        // All three requests go out before the first await, and each ends with onFailure alone.
        assertEquals(List.of("onFailure"), get.await());
        assertEquals(List.of("onFailure"), post.await());
        assertEquals(List.of("onFailure"), download.await());
    }

    private List<String> requests(String request) {
        // Copies the recorded requests and keeps only the entries equal to the given one.
        // retainAll keeps duplicates, so the size counts how often that exact request was made.
        List<String> found = new ArrayList<>(server.requests());
        found.retainAll(List.of(request));
        return found;
    }

    /** Launches the app and waits for SplashActivity to open the game. */
    private static void startGame() throws Exception {
        AppRun.launch();
        // The first started intent must be AppActivity, which means the splash went straight to
        // the game with no update screen.
        Intent next = AppRun.nextStarted(30_000);
        assertNotNull("the game was not opened", next);
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void versionCheckPostsTheHotUpdateFolderVersionOnceItExists() throws Exception {
        // Deletes the hot-update folder deepest entries first, using reverse path order, so each
        // directory is empty when its turn comes. Together with the blank small version, this
        // makes the first start see only the packaged assets.
        File hot = new File(Constants.Companion.getDestDirPath());
        if (hot.exists()) {
            Files.walk(hot.toPath()).sorted(Collections.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        Constants.Companion.setSmall_version("");
        // First start: only the packaged assets/version.json (1.0.0), so the server offers 1.0.1's zip.
        startGame();
        assertEquals("the packaged assets/version.json was not read", "1.0.0", Constants.Companion.getSmall_version());
        // There was exactly one zip download, and the unpacked version.json now names 1.0.1.
        assertEquals(1, requests("GET /files/res.zip").size());
        assertTrue(new String(Files.readAllBytes(new File(hot, "version.json").toPath()), StandardCharsets.UTF_8)
                .contains("1.0.1"));
        // Next start: the unpacked folder's version.json wins over the packaged one, so nothing is fetched.
        startGame();
        assertEquals("1.0.1", Constants.Companion.getSmall_version());
        // Both starts posted a version check, yet the zip was still downloaded only once.
        assertEquals(2, requests("POST /version/check").size());
        assertEquals(1, requests("GET /files/res.zip").size());
    }

    /** The device id as Lua reads it. */
    private static String luaDeviceId() throws InterruptedException {
        Lua.listen();
        Lua.call("cn/belleren/tools/LuaLink getCombinationDeviceId");
        // The answer line reads "return getCombinationDeviceId <id>"; cutting off the prefix
        // leaves the id.
        String line = Lua.await("return getCombinationDeviceId ");
        return line.substring("return getCombinationDeviceId ".length());
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() throws Exception {
        // Clearing the in-memory id makes the next read make or load one. The id is 32 uppercase
        // hex characters.
        Tools_DeviceKt.setRomUuid("");
        String id = luaDeviceId();
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        // A second read in the same process returns the same id.
        assertEquals(id, luaDeviceId());
        // A new process (nothing in memory) reads it back from the preferences.
        Tools_DeviceKt.setRomUuid("");
        assertEquals(id, luaDeviceId());
        // A device that only has an older id in the disk cache keeps it, cut to 32 characters.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        Tools_DeviceKt.setRomUuid("");
        String older = "0123456789abcdef0123456789abcdef-older-id";
        CacheDiskStaticUtils.put("CombinationDeviceId", older);
        try {
            assertEquals(older.substring(0, 32), luaDeviceId());
        } finally {
            // The cache entry and the in-memory id are cleared in finally so later tests don't
            // inherit the older id.
            CacheDiskStaticUtils.remove("CombinationDeviceId");
            Tools_DeviceKt.setRomUuid("");
        }
    }
}
