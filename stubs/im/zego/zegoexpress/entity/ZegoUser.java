package im.zego.zegoexpress.entity;

/**
 * Stand-in for the ZEGO Express SDK's ZegoUser (not served / its native engine can't run on a JVM):
 * a user logging into a room.
 */
public class ZegoUser {
    public String userID;

    public ZegoUser(String userID) {
        this.userID = userID;
    }
}
