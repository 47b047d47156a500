package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoPlayerState (not served / its native engine can't run on a JVM):
 * state of playing a remote stream, reported by onPlayerStateUpdate.
 */
public enum ZegoPlayerState {
    NO_PLAY, PLAY_REQUESTING, PLAYING
}
