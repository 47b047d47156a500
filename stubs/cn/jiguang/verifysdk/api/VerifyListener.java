package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK's VerifyListener (not served / can't run on a JVM): the answer
 * to loginAuth: 6000 with the login token, or a failure code with a message, and the operator.
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
