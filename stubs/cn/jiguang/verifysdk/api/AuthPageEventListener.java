package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK's AuthPageEventListener (not served / can't run on a JVM):
 * events of the sign-in page: 1 shown, 6 agreement box ticked, 7 unticked, 8 closed.
 */
public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
