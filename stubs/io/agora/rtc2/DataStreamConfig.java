package io.agora.rtc2;

/**
 * Stand-in for Agora RTC SDK io.agora.rtc2.DataStreamConfig (the served SDK is a native engine that
 * can't load on a JVM): how a data stream made by RtcEngine.createDataStream delivers. The stand-in
 * delivers every message, in order, either way.
 */
public class DataStreamConfig {
    public boolean syncWithAudio;
    public boolean ordered;
}
