package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoRoomState (not served / its native engine can't run on a JVM):
 * state of the connection to a room, reported by onRoomStateUpdate.
 */
public enum ZegoRoomState {
    DISCONNECTED, CONNECTING, CONNECTED
}
