/*
 * Drives the Login bridge calls as Lua makes them, with the game screen built anew for each test,
 * and checks what Lua receives and what the user sees. One-key sign-in is tried first with no SIM
 * given to the verification sdk and then with one, checking the answers, the toast, a stored
 * agreement flag and two events that reach a local game server. WeChat sign-in is checked with no
 * WeChat installed, then with a signed WeChat package installed and auth answers delivered to
 * WXEntryActivity as intents, each after the Lua call that waits for it.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.cynerix.victory_android.wxapi.WXEntryActivity;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import cn.jiguang.verifysdk.api.JVerificationInterface;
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
import org.robolectric.shadows.ShadowToast;

/** Lua's "Login" calls through LuaBridge.bridgeMethed, in the game's screen (AppActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A fresh directory per test for the game server's files; only the one-key test starts a
     * server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lua.listen runs first so lines from an earlier test are dropped, and anything the screen
     * sends Lua during setup is collected; await matches by prefix and would otherwise find old
     * answers.
     */
    @Before
    public void openGame() {
        Lua.listen();
        // the game's screen registers the WeChat sdk (the real one: WeChat itself isn't installed here)
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Clears the SIM a test set, so a later preLogin again sees none.
     */
    @After
    public void noSim() {
        JVerificationInterface.setSim(null, null);
    }

    /**
     * For funName login and field "loginType":"3" this gives
     * {"className":"Login","funName":"login","loginType":"3"}.
     */
    private static String login(String funName, String fields) {
        return Lua.json("Login", funName, fields);
    }

    /**
     * The limit of 3 keeps spaces inside the data: "call 601 {...}" splits into call, 601 and the
     * whole JSON, and "call 622 " leaves an empty third part.
     */
    private static String data(String line) {
        return line.split(" ", 3)[2];
    }

    @Test
    public void oneKeySignInFollowsTheSim() throws Exception {
        GameServer server = AppRun.startServer(folder.newFolder("server"), "1.0.0");
        try {
            // The verification sdk is set up through Tools.initJG, and its success answer is
            // awaited before any preLogin or login call.
            Lua.bridge("{\"className\":\"Tools\",\"funName\":\"initJG\"}", 600);
            assertEquals("{\"code\":200,\"message\":\"success\",\"data\":true}", data(Lua.await("call 600 ")));
            // no SIM with mobile data: not available, and one-key login only shows why
            Lua.bridge(login("preLogin", ""), 601);
            assertEquals("{\"isCanOneKey\":false}", data(Lua.await("call 601 ")));
            Lua.bridge(login("login", "\"loginType\":\"3\""), 602);
            // The condition never holds, so this just runs the main looper for 300 ms, time for
            // the toast; the next check then shows Lua got no answer for 602.
            AppRun.pumpUntil(() -> false, 300);
            assertEquals("当前网络环境不支持认证，请打开数据流量后再试，或者咨询客服人员", ShadowToast.getTextOfLatestToast());
            assertTrue(Lua.lines().stream().noneMatch(l -> l.startsWith("call 602 ")));

            JVerificationInterface.setSim("CM", "13800000000");
            Lua.bridge(login("preLogin", ""), 603);
            assertEquals("{\"isCanOneKey\":true}", data(Lua.await("call 603 ")));
            Lua.bridge(login("login", "\"loginType\":\"3\""), 604);
            // The expected token is the Base64 of operator and number joined by a colon, NO_WRAP
            // so no line break ends it; comparing parsed JSON ignores member order.
            String token = Base64.encodeToString("CM:13800000000".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            assertEquals(JsonParser.parseString("{\"token\":\"" + token + "\",\"code\":\"6000\"}"),
                    JsonParser.parseString(data(Lua.await("call 604 "))));
            // ticking the agreement on the sign-in page is kept; opening and closing the page are reported
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                    .getBoolean("IS_Loging_AGREE_Key", false));
            // (two requests: either may reach the server first)
            assertTrue(AppRun.pumpUntil(() -> server.events().stream().anyMatch(e -> "64".equals(e.event))
                    && server.events().stream().anyMatch(e -> "63".equals(e.event)), 10_000));
        } finally {
            // In finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void weChatNotInstalled() throws Exception {
        // No WeChat package is installed in the test's package manager, so both checks answer
        // false.
        Lua.bridge(login("isWXAppInstalled", ""), 610);
        assertEquals("{\"isInstallWx\":false}", data(Lua.await("call 610 ")));
        Lua.bridge(login("isWXAppInstalledApiCk", ""), 611);
        assertEquals("{\"isInstallWx\":false}", data(Lua.await("call 611 ")));
        Lua.bridge(login("login", "\"loginType\":\"2\""), 612);
        // The answer comes at once with an empty token; the toast is waited for on its own.
        assertEquals("{\"token\":\"\"}", data(Lua.await("call 612 ")));
        assertTrue(AppRun.pumpUntil(() -> "您的设备未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 2_000));
    }

    /** WeChat's answer to an auth request, as WeChat sends it to the app's WXEntryActivity. */
    private static Intent weChatAuthAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The checksum extra is what com.tencent.mm.opensdk.channel.a.a.a returns for the same
        // content, sdk version and package as the other extras.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    @Test
    public void weChatAuthAnswersReachLuaThroughWXEntryActivity() throws Exception {
        // WeChat is installed: its package, signed as the sdk checks
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The expected signature is read by reflection from the sdk's private static field, so the
        // installed package carries exactly what the sdk compares.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // not from WeChat: nothing is handed on
        Activity stray = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
        // An intent without WeChat's extras makes WXEntryActivity finish during setup.
        assertTrue(stray.isFinishing());

        // The login call comes first so the auth answer below finds handler 620 waiting.
        Lua.bridge(login("login", "\"loginType\":\"2\""), 620);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAuthAnswer(BaseResp.ErrCode.ERR_OK, "wx-login")).setup().get();
        assertEquals("{\"token\":\"wx-login\"}", data(Lua.await("call 620 ")));
        // The handler is released after its one answer; only then is the entry checked as
        // finishing.
        Lua.await("release 620");
        assertTrue(entry.isFinishing());

        Lua.bridge(login("bindingWechat", ""), 621);
        Robolectric.buildActivity(WXEntryActivity.class, weChatAuthAnswer(BaseResp.ErrCode.ERR_OK, "wx-bind")).setup();
        // Binding answers under "code" where login used "token".
        assertEquals("{\"code\":\"wx-bind\"}", data(Lua.await("call 621 ")));
        // the user refused: binding answers "" (login would still send its token field)
        Lua.bridge(login("bindingWechat", ""), 622);
        Robolectric.buildActivity(WXEntryActivity.class, weChatAuthAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).setup();
        // The whole line is "call 622 ": the data after the handler is empty.
        assertEquals("call 622 ", Lua.await("call 622 "));
    }
}
