package im.zego.zegoexpress.entity;

/**
 * Stand-in for the ZEGO Express SDK's ZegoRoomConfig (not served / its native engine can't run on a JVM):
 * the token a room is logged into with.
 */
public class ZegoRoomConfig {
    public String token = "";
}
