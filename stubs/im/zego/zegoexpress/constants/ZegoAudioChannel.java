package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoAudioChannel (not served / its native engine can't run on a JVM):
 * channels of the published audio; a recording of captured data has as many.
 */
public enum ZegoAudioChannel {
    MONO, STEREO
}
