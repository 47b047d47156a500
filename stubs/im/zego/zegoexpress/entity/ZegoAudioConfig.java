package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioCodecID;

/**
 * Stand-in for the ZEGO Express SDK's ZegoAudioConfig (not served / its native engine can't run on a JVM):
 * the published audio's codec, bitrate (kbps) and channels.
 */
public class ZegoAudioConfig {
    public ZegoAudioCodecID codecID = ZegoAudioCodecID.DEFAULT;
    public int bitrate = 48;
    public ZegoAudioChannel channel = ZegoAudioChannel.MONO;
}
