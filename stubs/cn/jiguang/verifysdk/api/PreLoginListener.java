package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK's PreLoginListener (not served / can't run on a JVM): the
 * answer to preLogin (7000 when the number was fetched ahead).
 */
public interface PreLoginListener {
    void onResult(int code, String message);
}
