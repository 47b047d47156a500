package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JVerification SDK's RequestCallback (not served / can't run on a JVM): the answer
 * to init (8000 on success).
 */
public interface RequestCallback<T> {
    void onResult(int code, T message);
}
