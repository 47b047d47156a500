package im.zego.zegoexpress.callback;

/**
 * Stand-in for the ZEGO Express SDK's IZegoMediaPlayerSeekToCallback (not served / its native engine can't run
 * on a JVM): result of ZegoMediaPlayer.seekTo, 0 when the position was set.
 */
public interface IZegoMediaPlayerSeekToCallback {
    void onSeekToTimeCallback(int errorCode);
}
