package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoVoiceChangerPreset (not served / its native engine can't run on a JVM):
 * a preset voice change.
 */
public enum ZegoVoiceChangerPreset {
    ETHEREAL
}
