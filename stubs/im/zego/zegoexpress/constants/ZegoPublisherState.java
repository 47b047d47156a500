package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoPublisherState (not served / its native engine can't run on a JVM):
 * state of publishing the local stream, reported by onPublisherStateUpdate.
 */
public enum ZegoPublisherState {
    NO_PUBLISH, PUBLISH_REQUESTING, PUBLISHING
}
