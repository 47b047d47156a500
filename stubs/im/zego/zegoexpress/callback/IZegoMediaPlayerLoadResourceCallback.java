package im.zego.zegoexpress.callback;

/**
 * Stand-in for the ZEGO Express SDK's IZegoMediaPlayerLoadResourceCallback (not served / its native engine
 * can't run on a JVM): result of ZegoMediaPlayer.loadResource, 0 when the file was loaded.
 */
public interface IZegoMediaPlayerLoadResourceCallback {
    void onLoadResourceCallback(int errorCode);
}
