/*
 * Exercises the Jpush bridge calls Lua makes, with one Lua handler registered as listener, to
 * which push events and operation results arrive as call lines whose JSON carries FunName and
 * result, and a local game server that collects error reports. Helpers parse Lua's received lines
 * into JSON and wait, while the main looper runs, for a given FunName by count or by sequence.
 * Other tests feed command results straight to the receiver or broadcast vendor register and
 * message intents, checking both what Lua gets and the Rong token and push type kept on
 * MyApplication. The shared push state is set back before each test so each starts alike.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.PushUt.JGpush.AyJPushMessageReceiver;
import com.cynerix.victory_android.utils.PushUt.JGpush.CPush;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cn.jpush.android.api.CmdMessage;

import io.rong.push.PushType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lua's "Jpush" calls through LuaBridge.bridgeMethed (JPushBridge, CPush), the push receivers and Rong push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A fresh directory per test for the game server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects the error reports that reported and awaitReport search.
     */
    private GameServer server;
    private Application app;

    /**
     * Server first, then the shared push state, and Lua.listen last, so only lines from this test
     * are matched by the waits below.
     */
    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(folder.newFolder("server"), "1.0.0");
        app = RuntimeEnvironment.getApplication();
        // A new process: not connected to push yet, every push error reported.
        MyApplication.Companion.setPushConn(false);
        CPush.getInstance().isUpErrorCrashLog(true, 0, false, "");
        MyApplication.Companion.setRongBean(null);
        Lua.listen();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String json(String funName, String fields) {
        // For example json("init", "") gives {"className":"Jpush","funName":"init"}.
        return Lua.json("Jpush", funName, fields);
    }

    /** A call with no Lua function. */
    private static void jpush(String funName, String fields) throws InterruptedException {
        Lua.bridge(json(funName, fields));
    }

    /** A call with a Lua function; answers what it received, after checking that Lua released it. */
    private static JsonObject jpush(String funName, String fields, int handler) throws InterruptedException {
        Lua.bridge(json(funName, fields), handler);
        // Takes the first call line for the handler; the release must follow its one answer, or
        // the second await fails the test.
        JsonObject got = JsonParser.parseString(data(Lua.await("call " + handler + " "))).getAsJsonObject();
        Lua.await("release " + handler);
        return got;
    }

    private static String data(String line) {
        // Searching from index 5 skips the space after "call" and finds the one after the handler:
        // in "call 501 {...}" that space is at 8, so the JSON starts at 9.
        return line.substring(line.indexOf(' ', 5) + 1);
    }

    /** What the handler received with this FunName so far, oldest first. */
    private static List<JsonObject> received(int handler, String funName) {
        // Re-parses every received line on each call, so a waiting loop sees results as they
        // arrive; lines for other handlers are skipped and order follows arrival.
        List<JsonObject> found = new ArrayList<>();
        for (String line : Lua.lines()) {
            if (line.startsWith("call " + handler + " ")) {
                JsonObject o = JsonParser.parseString(data(line)).getAsJsonObject();
                if (funName.equals(o.get("FunName").getAsString())) {
                    found.add(o);
                }
            }
        }
        return found;
    }

    /** Waits for the count-th "result" the handler receives with this FunName. */
    private static JsonElement await(int handler, String funName, int count) throws InterruptedException {
        // count is 1-based: count 2 waits for the second line with this FunName.
        if (!AppRun.pumpUntil(() -> received(handler, funName).size() >= count, 20_000)) {
            fail("Lua received no " + funName + " #" + count + "; it had: " + Lua.lines());
        }
        // The list is rebuilt after the wait, so index count - 1 exists.
        return received(handler, funName).get(count - 1).get("result");
    }

    /** Waits for the listener's operation result with this sequence. */
    private static JsonObject result(int handler, String funName, int sequence) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        // Matched by sequence, so the result is found wherever it falls among the listener's
        // results of that FunName.
        AppRun.pumpUntil(() -> (found[0] = received(handler, funName).stream().map(o -> o.getAsJsonObject("result"))
                .filter(r -> r.get("sequence").getAsInt() == sequence).findFirst().orElse(null)) != null, 20_000);
        if (found[0] == null) {
            fail("Lua received no " + funName + " with sequence " + sequence + "; it had: " + Lua.lines());
        }
        return found[0];
    }

    private static List<String> tags(JsonObject result) {
        List<String> tags = new ArrayList<>();
        result.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
        // Natural order, so comparisons ignore the order in which a result lists its tags.
        tags.sort(null);
        return tags;
    }

    private boolean reported(String text) {
        // A substring match against every report the server holds.
        return server.errorReports().stream().anyMatch(e -> e.contains(text));
    }

    /** Waits until the server has a report containing text. */
    private void awaitReport(String text) throws InterruptedException {
        if (!AppRun.pumpUntil(() -> reported(text), 10_000)) {
            fail("no error report with \"" + text + "\"; reports: " + server.errorReports());
        }
    }

    /** Lets queued deliveries and uploads finish, for checks that something did not happen. */
    private static void settle() throws InterruptedException {
        // The condition never holds: the looper always runs the full 500 ms and the result is
        // ignored.
        AppRun.pumpUntil(() -> false, 500);
    }

    @Test
    public void luaDrivesPushThroughTheBridge() throws Exception {
        // The listener is registered before init so the onRegister and onConnected that init
        // brings reach handler 500.
        Lua.bridge(json("registListener", ""), 500);
        jpush("init", "");
        // Kept to check after resumePush that the registration id is unchanged.
        String id = await(500, "onRegister", 1).getAsString();
        assertFalse(id.isEmpty());
        assertTrue(await(500, "onConnected", 1).getAsBoolean());

        jpush("setAlias", "\"alias\":\"player42\",\"sequence\":1");
        assertEquals("player42", result(500, "onAliasOperatorResult", 1).get("alias").getAsString());
        jpush("getAlias", "\"sequence\":2");
        JsonObject alias = result(500, "onAliasOperatorResult", 2);
        assertEquals("player42", alias.get("alias").getAsString());
        assertEquals(0, alias.get("errorCode").getAsInt());
        jpush("deleteAlias", "\"sequence\":3");
        jpush("getAlias", "\"sequence\":4");
        // After deleteAlias the result has no alias member at all.
        assertFalse(result(500, "onAliasOperatorResult", 4).has("alias"));

        jpush("setTags", "\"tags\":\"[vip, level10]\",\"sequence\":5");
        assertEquals(Arrays.asList("level10", "vip"), tags(result(500, "onTagOperatorResult", 5)));
        jpush("addTags", "\"tags\":\"new\",\"sequence\":6");
        jpush("deleteTags", "\"tags\":\"[vip]\",\"sequence\":7");
        jpush("getAllTags", "\"sequence\":8");
        // setTags gave vip and level10, addTags added new and deleteTags removed vip, leaving
        // level10 and new.
        assertEquals(Arrays.asList("level10", "new"), tags(result(500, "onTagOperatorResult", 8)));
        // checkTagBindState answers its own handler 501, not the listener, with checkTag and
        // tagCheckStateResult inside result.
        JsonObject check = jpush("checkTagBindState", "\"tag\":\"new\",\"sequence\":9", 501).getAsJsonObject("result");
        assertEquals("new", check.get("checkTag").getAsString());
        assertTrue(check.get("tagCheckStateResult").getAsBoolean());
        jpush("cleanTags", "\"sequence\":10");
        jpush("getAllTags", "\"sequence\":11");
        assertTrue(tags(result(500, "onTagOperatorResult", 11)).isEmpty());

        // Stopped push: alias/tag operations fail; only the named operation's failures are reported.
        jpush("isUpErrorCrashLog", "\"isTotalSwitch\":true,\"isUpDown\":1,\"funcNamesType\":true,"
                + "\"funcNames\":\"onAliasOperatorResult\"");
        jpush("stopPush", "");
        // stopPush brings a second onConnected, now false.
        assertFalse(await(500, "onConnected", 2).getAsBoolean());
        assertTrue(jpush("isPushStopped", "", 502).get("result").getAsBoolean());
        jpush("addTags", "\"tags\":\"late\",\"sequence\":12");
        // While stopped, the operation result carries errorCode 2.
        assertEquals(2, result(500, "onTagOperatorResult", 12).get("errorCode").getAsInt());
        jpush("setAlias", "\"alias\":\"player42\",\"sequence\":13");
        assertEquals(2, result(500, "onAliasOperatorResult", 13).get("errorCode").getAsInt());
        awaitReport("onAliasOperatorResult 2");
        // The tag failure above could still be on its way, so the looper runs a while before
        // asserting it was never reported.
        settle();
        assertFalse(reported("onTagOperatorResult"));
        jpush("resumePush", "");
        assertTrue(await(500, "onConnected", 3).getAsBoolean());
        // Resuming connects again and registers once more with the id from init.
        assertEquals(id, await(500, "onRegister", 2).getAsString());
        assertFalse(jpush("isPushStopped", "", 503).get("result").getAsBoolean());

        // Called without a handler; its only check is that no error line reached Lua at the end.
        jpush("getRegistrationID", "");
        jpush("goToAppNotificationSettings", "");
        // The settings screen started is read back from the shadow application.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(Lua.lines().stream().noneMatch(l -> l.startsWith("error ")));
    }

    @Test
    public void tagsAndNumbersAreReadAsLuaSendsThem() throws Exception {
        Lua.bridge(json("registListener", ""), 510);
        jpush("init", "");
        // Waited so the tag calls below run connected.
        await(510, "onConnected", 1);
        // A bracketed string is a list, trimmed; a Lua array arrives as one; 2.7 rounds to 3.
        jpush("setTags", "\"tags\":\"[vip, level 10]\",\"sequence\":2.7");
        // Sequence 2.7 arrived as 3, so the result is looked up by 3.
        assertEquals(Arrays.asList("level 10", "vip"), tags(result(510, "onTagOperatorResult", 3)));
        jpush("addTags", "\"tags\":[\"gold\",\"silver\"],\"sequence\":4");
        assertEquals(Arrays.asList("gold", "silver"), tags(result(510, "onTagOperatorResult", 4)));
        // Without brackets the string is one tag, commas and all; 2.5 rounds half to even.
        jpush("addTags", "\"tags\":\"a,b\",\"sequence\":2.5");
        // 2.5 gave 2, rounding half to even rather than up.
        assertEquals(Arrays.asList("a,b"), tags(result(510, "onTagOperatorResult", 2)));
        // An empty list makes no call at all; a sequence given as a string is not read (0).
        jpush("setTags", "\"tags\":\"[]\",\"sequence\":6");
        jpush("deleteTags", "\"tags\":\"[ vip ]\",\"sequence\":\"7\"");
        // Sequence 0 comes from the deleteTags whose sequence was the string "7"; the spaces in "[
        // vip ]" were trimmed.
        assertEquals(Arrays.asList("vip"), tags(result(510, "onTagOperatorResult", 0)));
        jpush("getAllTags", "\"sequence\":8");
        // Set vip and level 10, add gold and silver, add a,b, delete vip: sorted, this list
        // remains.
        assertEquals(Arrays.asList("a,b", "gold", "level 10", "silver"), tags(result(510, "onTagOperatorResult", 8)));
        // No result carries sequence 6, since setTags with [] made no call.
        assertTrue(received(510, "onTagOperatorResult").stream()
                .noneMatch(o -> o.getAsJsonObject("result").get("sequence").getAsInt() == 6));
        // A number beyond int falls back to 0 and is reported.
        jpush("cleanTags", "\"sequence\":1e10");
        awaitReport("getDoubIntVlue");
        // Five results came before, with sequences 3, 4, 2, 0 and 8 and none for the empty
        // setTags, so the sixth, at index 5, is from cleanTags.
        AppRun.pumpUntil(() -> received(510, "onTagOperatorResult").size() == 6, 20_000);
        JsonObject cleaned = received(510, "onTagOperatorResult").get(5).getAsJsonObject("result");
        assertEquals(0, cleaned.get("sequence").getAsInt());
        assertEquals(0, cleaned.get("errorCode").getAsInt());
    }

    private static CmdMessage cmd(int cmd, int errorCode, String msg, String token, int platform) {
        // With no token the extra stays null; otherwise it holds token and platform.
        Bundle extra = null;
        if (token != null) {
            extra = new Bundle();
            extra.putString("token", token);
            extra.putInt("platform", platform);
        }
        return new CmdMessage(cmd, errorCode, msg, extra);
    }

    @Test
    public void commandResultsReachLuaRongOrTheErrorReport() throws Exception {
        Lua.bridge(json("registListener", ""), 520);
        AyJPushMessageReceiver receiver = new AyJPushMessageReceiver();
        // cmd 2005 carries a registration id to onRegister; an empty one is dropped.
        receiver.onCommandResult(app, cmd(2005, 0, "", null, 0));
        receiver.onCommandResult(app, cmd(2005, 0, "reg-2005", null, 0));
        assertEquals("reg-2005", await(520, "onRegister", 1).getAsString());

        // cmd 10000: a vendor token for Rong by platform; 2008 counts as success.
        receiver.onCommandResult(app, cmd(10000, 0, null, "hw-token", 2));
        JsonObject hms = await(520, "onCommandResult", 1).getAsJsonObject();
        assertEquals(10000, hms.get("cmd").getAsInt());
        assertEquals("hw-token", hms.getAsJsonObject("extra").get("token").getAsString());
        assertEquals(2, hms.getAsJsonObject("extra").get("platform").getAsInt());
        assertEquals(PushType.HUAWEI, MyApplication.Companion.getRongBean().pushType);
        assertEquals("hw-token", MyApplication.Companion.getRongBean().token);
        // errorCode 2008 counts as success, and platform 8 gives the type RONG.
        receiver.onCommandResult(app, cmd(10000, 2008, null, "fcm-token", 8));
        assertEquals(PushType.RONG, MyApplication.Companion.getRongBean().pushType);
        // An unmatched platform, 7 here, clears the type but still stores the token.
        receiver.onCommandResult(app, cmd(10000, 0, null, "other-token", 7));
        assertNull(MyApplication.Companion.getRongBean().pushType);
        assertEquals("other-token", MyApplication.Companion.getRongBean().token);

        // Errors: -1 passes as success; 2003 is only logged; others are reported, not sent to Lua.
        receiver.onCommandResult(app, cmd(2003, 3, "tag busy", null, 0));
        receiver.onCommandResult(app, cmd(2002, 3, "bad alias", null, 0));
        receiver.onCommandResult(app, cmd(2002, -1, "timeout", null, 0));
        // The -1 result is the fourth onCommandResult: three cmd 10000 results came before it, and
        // the 2003 and 2002 failures sent none.
        assertEquals("timeout", await(520, "onCommandResult", 4).getAsJsonObject().get("msg").getAsString());
        // The report holds the message followed directly by the cmd number.
        awaitReport("bad alias2002");
        settle();
        assertFalse(reported("tag busy"));
        // Checked after settle: four command results and one register reached Lua, no more.
        assertEquals(4, received(520, "onCommandResult").size());
        assertEquals(1, received(520, "onRegister").size());
    }

    private void xiaomi(String extra, java.io.Serializable value) {
        // Sent to the app's own package and the main looper idled, so the receiver has run when
        // this returns.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(extra, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void xiaomiRegisterResultReachesRongBeanAndLua() throws Exception {
        Lua.bridge(json("registListener", ""), 530);
        xiaomi(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", Arrays.asList("mi-token", "mi-app"), 0, null));
        assertEquals(PushType.XIAOMI, MyApplication.Companion.getRongBean().pushType);
        assertEquals("mi-token", MyApplication.Companion.getRongBean().token);
        JsonObject extra = await(530, "onCommandResult", 1).getAsJsonObject().getAsJsonObject("extra");
        assertEquals(1, extra.get("platform").getAsInt());
        assertEquals("mi-token", extra.get("token").getAsString());
        // A failed register keeps the token and reaches the error report.
        xiaomi(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", null, 70000001, "no network"));
        assertEquals("mi-token", MyApplication.Companion.getRongBean().token);
        awaitReport("no network10000");
    }

    @Test
    public void meizuRegisterResultReachesRongBeanAndLuaOnce() throws Exception {
        Lua.bridge(json("registListener", ""), 540);
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, "mz-token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushType.MEIZU, MyApplication.Companion.getRongBean().pushType);
        assertEquals("mz-token", MyApplication.Companion.getRongBean().token);
        // Platform 3 marks this register in Lua's extra.
        assertEquals(3, await(540, "onCommandResult", 1).getAsJsonObject().getAsJsonObject("extra").get("platform").getAsInt());
        // The looper runs a while first so a second delivery would be counted.
        settle();
        assertEquals(1, received(540, "onCommandResult").size());
    }

    @Test
    public void rongPushClickPayloadReachesTheAppListener() throws Exception {
        List<String> payloads = new ArrayList<>();
        // The listener is a Kotlin function type, so the lambda returns Unit.INSTANCE.
        MyApplication.Companion.OnRongImKeyListener(p -> {
            payloads.add(p);
            return Unit.INSTANCE;
        });
        // Not Rong's (plain text) or with no payload: the listener hears nothing.
        xiaomi(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("m0", "Hi", "hello", "plain text", true));
        xiaomi(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushMessage("m1", "Hi", "hello", "{\"title\":\"Hi\",\"content\":\"hello\"}", true));
        assertTrue(payloads.isEmpty());
        xiaomi(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("m2", "Hi", "hello",
                "{\"title\":\"Hi\",\"content\":\"hello\",\"pushData\":\"{\\\"room\\\":7}\"}", true));
        // pushData arrives as an escaped JSON string and the listener gets it unescaped; the same
        // payload is kept on MyApplication.
        assertEquals(Arrays.asList("{\"room\":7}"), payloads);
        assertEquals("{\"room\":7}", MyApplication.Companion.getUri_RonactionData());
    }
}
