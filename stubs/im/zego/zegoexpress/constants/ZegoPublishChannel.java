package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoPublishChannel (not served / its native engine can't run on a JVM):
 * the publishing channel a recording of captured data is taken from.
 */
public enum ZegoPublishChannel {
    MAIN
}
