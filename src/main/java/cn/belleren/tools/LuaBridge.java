/*
 * Routes JSON requests coming from Lua to native module bridges, chosen by the request's
 * "className" field. Each request is parsed with Gson into a map, and the map is handed unchanged
 * to that bridge's parseFun, with the integer callback handle when one is given. Bridges are
 * created lazily on first use and kept in static fields, so their state lasts across calls.
 * Requests for the "Agora" module go through setVoicedge, which picks the Agora or Zego bridge
 * from the static mediaType. The no-handle variant also lets a "setMediaType" call change that
 * choice.
 */
package cn.belleren.tools;

import android.icu.text.DecimalFormat;
import android.os.Build;
import android.util.Log;

import cn.belleren.bridge.AgoraBridge;
import cn.belleren.bridge.JPushBridge;
import cn.belleren.bridge.LoginBridge;
import cn.belleren.bridge.MessageBridge;
import cn.belleren.bridge.ToolsBridge;
import cn.belleren.bridge.ZegoBridge;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述：lua媒体桥
 * 详情：lua协议调用映射表
 */
public class LuaBridge {
    /**
     * Values of the "className" field; matching uses equals, so it is exact and case-sensitive.
     */
    private static final String TAG = "LuaBridge";
    private static final String LoginModuel = "Login";
    private static final String ToolsModuel = "Tools";
    private static final String AgoraModuel = "Agora";
    private static final String MessageModuel = "IM";
    private static final String JpushModuel = "Jpush";

    /**
     * 适配器
     */
    private static LoginBridge loginBridge;
    private static ToolsBridge toolsBridge;
    private static AgoraBridge agoraBridge;
    private static MessageBridge messageBridge;
    private static JPushBridge jpushBridge;
    private static ZegoBridge zegoBridge;

    /**
     * 音视频策略
     */
    private static final int MEDIA_AGORA = 0x01;
    private static final int MEDIA_ZEGO = 0x02;
    /**
     * Shared by both setVoicedge overloads, starting at MEDIA_AGORA. Only the no-handle path can
     * change it, so a "setMediaType" request must come before media calls meant for Zego.
     */
    private static int mediaType = MEDIA_AGORA;

    /**
     * Callback variant: the handle is forwarded to the bridge, which uses it to answer Lua; a
     * className that matches no branch is silently dropped.
     */
    public static void bridgeMethed(String data, int hand){
        Log.d(TAG, "bridgeMethed--data: "+data);
        Gson gson = new Gson();
        // Gson maps JSON numbers in an Object-typed map to Double, which is why getDoubIntVlue
        // accepts Double.
        HashMap<String, Object> map= gson.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());
        String className = (String) map.get("className");
        // A missing or empty className ends the call without any answer to Lua.
        if (className == null || className.length() == 0) {
            return;
        }
        if (className.equals(LoginModuel)) {
            if (loginBridge == null) {
                loginBridge = new LoginBridge();
            }
            loginBridge.parseFun(map, hand);
        } else if (className.equals(ToolsModuel)) {
            if (toolsBridge == null) {
                toolsBridge = new ToolsBridge();
            }
            Log.d(TAG, "className的值为: " + className + "---" + map.toString()+ "luaFunc:" + hand);
            toolsBridge.parseFun(map, hand);
        }  else if (className.equals(MessageModuel)) {
            if (messageBridge == null) {
                messageBridge = new MessageBridge();
            }
            messageBridge.parseFun(map, hand);
        }  else if (className.equals(AgoraModuel)) {
            // Agora requests are not sent to one fixed bridge; setVoicedge chooses one from
            // mediaType.
            setVoicedge(map, hand);
        } else if (className.equals(JpushModuel)) {
            if (jpushBridge == null) {
                jpushBridge = new JPushBridge();
            }
            jpushBridge.parseFun(map, hand);
        }
    }

    /**
     * No-callback variant for fire-and-forget requests; it has no "Login" branch, so Login
     * requests only work through the callback variant.
     */
    public static void bridgeMethed(String data) throws JSONException {
        Log.d(TAG,"bridgeMethedNoCall--data: "+data);
        Gson gson = new Gson();
        HashMap<String, Object> map= gson.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());

        String className = (String) map.get("className");
        Log.d(TAG, "className的值为: " + className);
        if (className.equals(MessageModuel)) {
            if (messageBridge == null) {
                messageBridge = new MessageBridge();
            }
            messageBridge.parseFun(map);
        }  else if (className.equals(AgoraModuel)) {
            setVoicedge(map);
        } else if (className.equals(ToolsModuel)) {
            if (toolsBridge == null) {
                toolsBridge = new ToolsBridge();
            }
            toolsBridge.parseFun(map);
        } else if (className.equals(JpushModuel)) {
            if (jpushBridge == null) {
                jpushBridge = new JPushBridge();
            }
            jpushBridge.parseFun(map);
        }
    }
    /**
     * Handles "setMediaType" itself and routes every other Agora-module function to the bridge
     * chosen by mediaType.
     */
    private static void setVoicedge(Map<String, Object> arg) throws JSONException {
        String funName = (String) arg.get("funName");
        if (funName.equals("setMediaType")) {
            // For example, {"funName":"setMediaType","mediaType":2} arrives as 2.0 and switches
            // later media calls to Zego; a missing or non-numeric value sets 0.
            mediaType = getDoubIntVlue(0, arg.get("mediaType"));
            Log.d(TAG, "mediaType is   "+mediaType);
        } else {
            // A mediaType other than 1 or 2, such as the 0 fallback, matches no case, and the
            // request is dropped.
            switch (mediaType) {
                case MEDIA_AGORA:
                    if (agoraBridge == null) {
                        agoraBridge = new AgoraBridge();
                    }
                    agoraBridge.parseFun(arg);
                    break;
                case MEDIA_ZEGO:
                    if (zegoBridge == null) {
                        zegoBridge = new ZegoBridge();
                    }
                    zegoBridge.parseFun(arg);
                    break;
            }
        }
    }
    private static void setVoicedge(Map<String, Object> arg, int hand) {
        switch (mediaType) {
            case MEDIA_AGORA:
                if (agoraBridge == null){
                    agoraBridge = new AgoraBridge();
                }
                agoraBridge.parseFun(arg, hand);
                break;
            case MEDIA_ZEGO:
                if(zegoBridge == null){
                    zegoBridge = new ZegoBridge();
                }
                zegoBridge.parseFun(arg, hand);
                break;
        }
    }
    /**
     * Turns a Gson-parsed number into an int, returning intD for null, for types other than Double
     * or Integer, and when the conversion throws.
     */
    private static int getDoubIntVlue(int intD, Object gsonValue){
        if(gsonValue !=  null){
            try {
                if (gsonValue instanceof  Double) {
                    int value = 0;
                    double doubleValue = (double)gsonValue;
                    // The ICU DecimalFormat exists only from API 24 (N); older devices use
                    // java.text.DecimalFormat with the same pattern.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DecimalFormat decimalFormat = new DecimalFormat("0");
                        // Pattern "0" prints the value with no decimals or grouping, rounding
                        // half-even: 1.6 gives "2" and 2.5 gives "2". A value too large for an int
                        // makes parseInt throw, and the catch returns intD.
                        value = Integer.parseInt(decimalFormat.format(doubleValue));
                    } else {
                        java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat("0");
                        value = Integer.parseInt(decimalFormat.format(doubleValue));
                    }
                    return value;
                } else if (gsonValue instanceof Integer){
                    return (int)gsonValue;
                }
            }catch (Exception ignore){

            }
        }
        return intD;
    }
}
