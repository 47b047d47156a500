package im.zego.zegoexpress.entity;

/**
 * Stand-in for the ZEGO Express SDK's ZegoVoiceChangerParam (not served / its native engine can't run on a JVM):
 * a custom voice change by pitch.
 */
public class ZegoVoiceChangerParam {
    public float pitch;
}
