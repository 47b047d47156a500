package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoDataRecordType (not served / its native engine can't run on a JVM):
 * what a recording of captured data keeps.
 */
public enum ZegoDataRecordType {
    ONLY_AUDIO
}
