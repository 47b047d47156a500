package io.agora.rtc2.video;

/**
 * Stand-in for Agora RTC SDK io.agora.rtc2.video.ChannelMediaInfo (the served SDK is a native engine
 * that can't load on a JVM): one channel of a media relay, with the token and uid used there.
 */
public class ChannelMediaInfo {
    public String channelName;
    public String token;
    public int uid;

    public ChannelMediaInfo(String channelName, String token, int uid) {
        this.channelName = channelName;
        this.token = token;
        this.uid = uid;
    }
}
