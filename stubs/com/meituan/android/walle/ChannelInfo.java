package com.meituan.android.walle;

import java.util.Map;

/**
 * Stand-in for Walle's ChannelInfo (not served / can't run on a JVM): the channel name and the extra
 * entries written beside it.
 */
public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
