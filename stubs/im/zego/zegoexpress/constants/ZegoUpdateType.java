package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoUpdateType (not served / its native engine can't run on a JVM):
 * whether onRoomStreamUpdate's streams were added to or deleted from the room.
 */
public enum ZegoUpdateType {
    ADD, DELETE
}
