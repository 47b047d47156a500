package im.zego.zegoexpress.constants;

/**
 * Stand-in for the ZEGO Express SDK's ZegoAudioCaptureStereoMode (not served / its native engine can't run on a JVM):
 * how many channels the microphone captures (CZego.setAudioCaptureStereoMode).
 */
public enum ZegoAudioCaptureStereoMode {
    NONE, ALWAYS, ADAPTIVE
}
