/*
 * Checks the values Lua gets from LuaLink's statics: version and channel data, and the device-info
 * object before and after the privacy agreement. It also checks permission results that follow
 * what the Robolectric shadow has granted, and the notification state. Each question goes through
 * luaLink, which makes the call and strips the "return <method> " prefix from the answer line. The
 * last test registers and removes a device listener through the Tools bridge, then counts release
 * lines to show the handler is freed exactly once.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.cynerix.victory_android.utils.tool.Constants;
import com.cynerix.victory_android.utils.tool.SpUtiles;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device facts Lua reads through LuaLink's statics, and DeviceBridge's listener. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private Application app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // utilcode's permission checks read its Application, which Robolectric's test before this one may have set
        Utils.init(app);
        Lua.listen();
    }

    /** What LuaLink's static answered Lua, as Lua.call("cn/belleren/tools/LuaLink <method>") returns it. */
    private static String luaLink(String method) throws InterruptedException {
        Lua.call("cn/belleren/tools/LuaLink " + method);
        // After each answer Lua.listen is called again, as in the @Before, before the next
        // question.
        String line = Lua.await("return " + method + " ");
        Lua.listen();
        return line.substring(("return " + method + " ").length());
    }

    @Test
    public void luaReadsTheDeviceFacts() throws Exception {
        assertEquals("1.0.0", luaLink("version"));
        assertEquals("1", luaLink("versionCode"));
        JsonObject channel = JsonParser.parseString(luaLink("channelInfo")).getAsJsonObject();
        assertEquals("10000", channel.get("channel_id").getAsString());
        assertEquals("unknown", channel.get("channel_name").getAsString());
        // Before the privacy agreement only the blank key set goes out; once it is persisted (as Lua's UserDefault
        // does) and the app starts again, the device's own facts.
        JsonObject blank = JsonParser.parseString(luaLink("deviceInfo")).getAsJsonObject();
        // Before the agreement all 15 keys are present, but the device's own values are blank:
        // model is "", while os and the SDK level still come through.
        assertEquals(15, blank.size());
        assertEquals("android", blank.get("os").getAsString());
        assertEquals("35", blank.get("sdkint").getAsString());
        assertEquals("", blank.get("model").getAsString());
        SpUtiles.setSpBoolvalue(Constants.ISAGREEVERIFY, true);
        // Calling onCreate again plays the part of the next app start, which reads the agreement
        // flag persisted above.
        app.onCreate();
        JsonObject agreed = JsonParser.parseString(luaLink("deviceInfo")).getAsJsonObject();
        assertEquals("robolectric", agreed.get("model").getAsString());
        // The resolution is two numbers joined by '*', such as 320*470.
        assertTrue(agreed.get("resolution").getAsString().matches("\\d+\\*\\d+"));
        assertTrue(luaLink("getCombinationDeviceId").matches("[0-9A-F]{32}"));
    }

    @Test
    public void permissionChecksFollowWhatTheDeviceGranted() throws Exception {
        String[] checks = {"isRecorderPermisson", "isCAMERAPermisson", "isReadPhoneStatePermisson", "isLocationOpen",
                "isSTORAGEPermisson"};
        for (String check : checks) {
            // With nothing granted, each check answers the string "false".
            assertEquals(check, "false", luaLink(check));
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the first four checks turn true here; isSTORAGEPermisson is checked below.
        for (int i = 0; i < 4; i++) {
            assertEquals(checks[i], "true", luaLink(checks[i]));
        }
        // Storage needs writing as well as reading.
        assertEquals("false", luaLink("isSTORAGEPermisson"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("true", luaLink("isSTORAGEPermisson"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // The notification answer follows the shadow's enabled flag both ways, false and then
        // true.
        assertEquals("false", luaLink("isOpenNotificationPermisson"));
        shadowOf(notifications).setNotificationsEnabled(true);
        assertEquals("true", luaLink("isOpenNotificationPermisson"));
    }

    @Test
    public void deviceListenerIsKeptUntilRemovedThenReleasedOnce() throws Exception {
        Lua.bridge("{\"className\":\"Tools\",\"funName\":\"registListener\"}", 403);
        // Registering answers at once with state success through handler 403, and the handler is
        // kept.
        assertEquals("call 403 {\"state\":\"success\"}", Lua.await("call 403 "));
        Lua.bridge("{\"className\":\"Tools\",\"funName\":\"removeListener\"}");
        Lua.await("release 403");
        // A second removal must not release 403 again: after 300 ms of pumping there is exactly
        // one release line.
        Lua.bridge("{\"className\":\"Tools\",\"funName\":\"removeListener\"}");
        AppRun.pumpUntil(() -> false, 300);
        assertEquals(1, Lua.lines().stream().filter(l -> l.startsWith("release ")).count());
    }
}
