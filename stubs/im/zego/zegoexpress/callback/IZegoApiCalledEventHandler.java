package im.zego.zegoexpress.callback;

/**
 * Stand-in for the ZEGO Express SDK's IZegoApiCalledEventHandler (not served / its native engine can't run on
 * a JVM): the result of every engine call (0 for success), delivered on the main thread.
 */
public abstract class IZegoApiCalledEventHandler {
    public void onApiCalledResult(int errorCode, String funcName, String info) {
    }
}
