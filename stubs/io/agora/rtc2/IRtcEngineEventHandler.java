package io.agora.rtc2;

/**
 * Stand-in for Agora RTC SDK io.agora.rtc2.IRtcEngineEventHandler (the served SDK is a native engine
 * that can't load on a JVM): the engine events an app handler may override, each empty until
 * overridden. The stand-in RtcEngine raises them on its callback thread when its calls cause them
 * (see RtcEngine); token expiry, audio effects, remote audio state, stream message errors and relay
 * events never arise in it.
 */
public abstract class IRtcEngineEventHandler {

    /** One speaker in a volume indication. The stand-in is silent: volume, vad and pitch are 0. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public double voicePitch;
    }

    /** Statistics of a left channel: seconds spent in it. */
    public static class RtcStats {
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLocalVoicePitchInHz(int pitchInHz) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }

    public void onAudioMixingStateChanged(int state, int reason) {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onChannelMediaRelayStateChanged(int state, int code) {
    }

    public void onChannelMediaRelayEvent(int code) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }
}
