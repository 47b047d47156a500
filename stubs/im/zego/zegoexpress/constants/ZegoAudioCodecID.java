package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoAudioCodecID (not served / its native engine can't run on a JVM):
 * codec of the published audio; DEFAULT is a new ZegoAudioConfig's.
 */
public enum ZegoAudioCodecID {
    DEFAULT, LOW3
}
