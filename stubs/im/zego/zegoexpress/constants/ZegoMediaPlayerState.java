package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoMediaPlayerState (not served / its native engine can't run on a JVM):
 * state of a ZegoMediaPlayer.
 */
public enum ZegoMediaPlayerState {
    NO_PLAY, PLAYING, PAUSING, PLAY_ENDED
}
