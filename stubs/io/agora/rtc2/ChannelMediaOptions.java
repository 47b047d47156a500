package io.agora.rtc2;

/**
 * Stand-in for Agora RTC SDK io.agora.rtc2.ChannelMediaOptions (the served SDK is a native engine
 * that can't load on a JVM): the options RtcEngine.updateChannelMediaOptions applies. A field left
 * null keeps the engine's current setting.
 */
public class ChannelMediaOptions {
    /** 1 broadcaster, 2 audience. */
    public Integer clientRoleType;
    public Boolean publishMicrophoneTrack;
    public Boolean publishMediaPlayerAudioTrack;
    public Integer publishMediaPlayerId;
    public Boolean autoSubscribeAudio;
}
