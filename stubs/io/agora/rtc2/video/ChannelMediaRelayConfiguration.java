package io.agora.rtc2.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Agora RTC SDK io.agora.rtc2.video.ChannelMediaRelayConfiguration (the served SDK is a
 * native engine that can't load on a JVM): the source channel of a media relay and its destination
 * channels by name.
 */
public class ChannelMediaRelayConfiguration {
    private ChannelMediaInfo srcInfo;
    private final Map<String, ChannelMediaInfo> destInfos = new HashMap<>();

    public void setSrcChannelInfo(ChannelMediaInfo srcInfo) {
        this.srcInfo = srcInfo;
    }

    public void setDestChannelInfo(String channelName, ChannelMediaInfo destInfo) {
        destInfos.put(channelName, destInfo);
    }

    public ChannelMediaInfo getSrcChannelMediaInfo() {
        return srcInfo;
    }

    public Map<String, ChannelMediaInfo> getDestChannelMediaInfos() {
        return destInfos;
    }
}
