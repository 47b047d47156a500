package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the JVerification SDK's JVerificationInterface (not served / can't run on a JVM): the
 * operator's one-key sign-in. What the device's SIM offers is set up by a test or run with
 * {@link #setSim}; with none, verification is unavailable: checkVerifyEnable answers false, preLogin
 * 7001 and loginAuth 6001. init answers 8000; preLogin 7000 once set up; loginAuth shows its page
 * (events 1, then 6 when the agreement box starts unticked, as the user ticks it to sign in),
 * answers 6000 with a token made from the operator and the number, then closes the page (event 8)
 * when autoFinish is set. Answers arrive later on the main thread.
 */
public class JVerificationInterface {

    private static final String TAG = "JVerification";

    private static String simOperator;
    private static String simNumber;
    private static boolean debugMode;
    private static boolean initSuccess;
    private static boolean preLoginCached;
    private static JVerifyUIConfig uiConfig;

    /**
     * Sets up the SIM the operator verifies: its operator ("CM", "CU" or "CT") and phone number;
     * a null operator or number means no SIM with mobile data.
     */
    public static void setSim(String operator, String phoneNumber) {
        simOperator = operator;
        simNumber = phoneNumber;
        preLoginCached = false;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initSuccess = true;
        post(() -> callback.onResult(8000, "init success"));
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Whether the SIM's operator can verify the number. */
    public static boolean checkVerifyEnable(Context context) {
        return simOperator != null && simNumber != null;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean ok = initSuccess && checkVerifyEnable(context);
        preLoginCached = ok;
        post(() -> listener.onResult(ok ? 7000 : 7001, ok ? "prelogin success" : "prelogin failed: no SIM or operator"));
    }

    public static void clearPreLoginCache() {
        preLoginCached = false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        final String operator = simOperator;
        final String number = simNumber;
        final boolean available = initSuccess && checkVerifyEnable(context);
        final boolean ticked = uiConfig != null && uiConfig.getPrivacyState();
        final AuthPageEventListener events = settings.getAuthPageEventListener();
        post(() -> {
            if (!available) {
                listener.onResult(6001, "fetch loginToken failed: no SIM or operator", operator);
                return;
            }
            if (events != null) {
                events.onEvent(1, "authPage opened");
                if (!ticked) {
                    events.onEvent(6, "privacy checked");
                }
            }
            String token = Base64.encodeToString((operator + ":" + number).getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);
            if (debugMode) {
                Log.d(TAG, "loginAuth " + operator + " preLogin cached " + preLoginCached);
            }
            preLoginCached = false;
            listener.onResult(6000, token, operator);
            if (events != null && settings.getAutoFinish()) {
                events.onEvent(8, "authPage closed");
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
