package im.zego.zegoexpress.entity;

/**
 * Stand-in for the ZEGO Express SDK's ZegoStream (not served / its native engine can't run on a JVM):
 * a stream published in a room, as onRoomStreamUpdate lists it.
 */
public class ZegoStream {
    public String streamID;
}
