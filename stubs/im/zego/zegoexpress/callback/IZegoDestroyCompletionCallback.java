package im.zego.zegoexpress.callback;

/**
 * Stand-in for the ZEGO Express SDK's IZegoDestroyCompletionCallback (not served / its native engine can't run
 * on a JVM): told once ZegoExpressEngine.destroyEngine has finished.
 */
public interface IZegoDestroyCompletionCallback {
    void onDestroyCompletion();
}
