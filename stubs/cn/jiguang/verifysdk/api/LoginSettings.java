package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK's LoginSettings (not served / can't run on a JVM): how loginAuth
 * runs its sign-in page: close it when done, time limit in ms, page event listener.
 */
public class LoginSettings {
    private boolean autoFinish = true;
    private int timeout = 10000;
    private AuthPageEventListener authPageEventListener;

    public boolean getAutoFinish() {
        return autoFinish;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public AuthPageEventListener getAuthPageEventListener() {
        return authPageEventListener;
    }

    public void setAuthPageEventListener(AuthPageEventListener authPageEventListener) {
        this.authPageEventListener = authPageEventListener;
    }
}
