/*
 * Simulates the engine in memory rather than through Agora's servers. The static CHANNELS map
 * links every engine of the process by channel and uid. Each call changes the calling engine's
 * fields under that engine's lock, and takes the CHANNELS lock inside it when it touches
 * membership. Events are then posted to the one shared CALLBACKS thread, so events from all
 * engines arrive in the order their calls posted them.
 */
package io.agora.rtc2;

import android.content.Context;
import android.util.Log;

import io.agora.mediaplayer.IMediaPlayer;
import io.agora.rtc2.video.ChannelMediaRelayConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Agora RTC SDK io.agora.rtc2.RtcEngine (the served SDK is a native engine that can't
 * load on a JVM): a voice engine that plays and captures no sound. Channels and their members live in
 * memory, shared by every engine of the process; each engine keeps its own settings. Its calls take
 * effect at once and raise the events they cause on one callback thread, after the call returns:
 * joining (connection state, join success, the members already there; the others hear the user
 * join), leaving (the others hear the user go offline, then connection state and the leave result),
 * role changes in a channel, volume indication and local voice pitch at the chosen interval while in
 * a channel (everyone silent: volume and pitch 0), stream messages to the other members, local audio
 * state, audio mixing state and media relay state. Recording writes a WAV of silence (16-bit mono) as
 * long as the recording lasted. Returns 0 on success, a negative code on failure.
 */
public class RtcEngine {
    private static final String TAG = "RtcEngine";

    static final int ERR_FAILED = -1;
    static final int ERR_INVALID_ARGUMENT = -2;
    static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    static final int ERR_NOT_IN_CHANNEL = -113;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_CONNECTING = 0;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int CLIENT_ROLE_BROADCASTER = 1;
    private static final int CLIENT_ROLE_AUDIENCE = 2;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int LOCAL_AUDIO_STREAM_STATE_STOPPED = 0;
    private static final int LOCAL_AUDIO_STREAM_STATE_RECORDING = 1;
    private static final int AUDIO_MIXING_STATE_PLAYING = 710;
    private static final int AUDIO_MIXING_STATE_PAUSED = 711;
    private static final int AUDIO_MIXING_STATE_STOPPED = 713;
    private static final int AUDIO_MIXING_STATE_FAILED = 714;
    private static final int AUDIO_MIXING_REASON_OK = 0;
    private static final int AUDIO_MIXING_REASON_CAN_NOT_OPEN = 701;
    private static final int AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED = 723;
    private static final int RELAY_STATE_IDLE = 0;
    private static final int RELAY_STATE_CONNECTING = 1;
    private static final int RELAY_STATE_RUNNING = 2;
    private static final int RELAY_OK = 0;

    /** The callback thread of every engine and media player. */
    static final ScheduledExecutorService CALLBACKS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "agora-callback");
        thread.setDaemon(true);
        return thread;
    });

    /** Channel name to its members by uid, in joining order. */
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Map<String, Object> parameters = new HashMap<>();
    /**
     * Most settings from here on, such as the profile, mutes, volumes, voice effects and published
     * tracks, are only stored: no code in this stub reads them, while the SDK applies them to the
     * audio it captures, sends and plays.
     */
    private int audioProfile;
    private int audioScenario;
    private int role = CLIENT_ROLE_AUDIENCE;
    private String token;
    private String channelId;
    private String optionalInfo;
    private int uid;
    private long joinedAt;
    private boolean localAudioEnabled = true;
    private boolean localAudioStreamMuted;
    private boolean allRemoteAudioStreamsMuted;
    private final Set<Integer> mutedRemoteAudioStreams = new HashSet<>();
    private boolean recordingSignalMuted;
    private int recordingSignalVolume = 100;
    private boolean speakerphone;
    private boolean inEarMonitoring;
    private int inEarMonitoringVolume = 100;
    private int audioEffectPreset;
    private int[] audioEffectParameters;
    private int voiceConversionPreset;
    private int voiceBeautifierPreset;
    private int[] voiceBeautifierParameters;
    private boolean publishMediaPlayerAudioTrack;
    private int publishMediaPlayerId;
    private int volumeIndicationInterval;
    private int localVoicePitchInterval;
    private ScheduledFuture<?> volumeIndication;
    private ScheduledFuture<?> localVoicePitch;
    private final Map<Integer, DataStreamConfig> dataStreams = new HashMap<>();
    private final List<AgoraMediaPlayer> mediaPlayers = new ArrayList<>();
    private String recordingPath;
    private int recordingSampleRate;
    private long recordingSince;
    private Playback audioMixing;
    private boolean audioMixingPaused;
    private ScheduledFuture<?> audioMixingEnd;
    private int audioMixingVolume = 100;
    private int audioMixingDualMonoMode;
    private int audioTrack;
    private int relayState = RELAY_STATE_IDLE;
    private ChannelMediaRelayConfiguration relayConfiguration;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /**
     * appId and context are kept but never checked, so any App ID gives a working engine, unlike
     * the SDK, which can't use an App ID that Agora's servers don't know.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine engine = new RtcEngine(context, appId, handler);
        synchronized (ENGINES) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /** Releases every engine: each leaves its channel, stops recording, mixing and its players. */
    public static void destroy() {
        List<RtcEngine> engines;
        synchronized (ENGINES) {
            engines = new ArrayList<>(ENGINES);
            ENGINES.clear();
        }
        for (RtcEngine engine : engines) {
            engine.release();
        }
    }

    static void post(Runnable event) {
        CALLBACKS.execute(guarded(event));
    }

    /** An event that throws is logged, so the callback thread and its periodic reports go on. */
    static Runnable guarded(Runnable event) {
        return () -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "event handler failed", e);
            }
        };
    }

    private synchronized void release() {
        if (channelId != null) {
            leave(false);
        }
        stopAudioRecording();
        stopAudioMixing();
        for (AgoraMediaPlayer player : mediaPlayers) {
            player.destroy();
        }
        mediaPlayers.clear();
    }

    /** Takes a JSON object of private parameters and keeps its keys; anything else is refused. */
    public synchronized int setParameters(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                this.parameters.put(key, json.get(key));
            }
            return 0;
        } catch (JSONException | NullPointerException e) {
            return ERR_INVALID_ARGUMENT;
        }
    }

    public synchronized int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    /** 1 broadcaster, 2 audience; in a channel a change raises onClientRoleChanged. */
    public synchronized int setClientRole(int role) {
        if (role != CLIENT_ROLE_BROADCASTER && role != CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        int oldRole = this.role;
        this.role = role;
        if (channelId != null && oldRole != role) {
            post(() -> handler.onClientRoleChanged(oldRole, role));
        }
        return 0;
    }

    /**
     * Joins channelId as uid (0: the lowest uid free in the channel). Refused while this engine is in
     * a channel, or when uid is taken there.
     */
    public synchronized int joinChannel(String token, String channelId, String optionalInfo, int uid) {
        if (channelId == null || channelId.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (this.channelId != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = CHANNELS.computeIfAbsent(channelId, k -> new LinkedHashMap<>());
            // With uid 0 the stub takes the lowest free uid counting up from 1 (members 1 and 2
            // give 3), unlike the SDK, which assigns a random uid.
            if (uid == 0) {
                uid = 1;
                while (members.containsKey(uid)) {
                    uid++;
                }
            } else if (members.containsKey(uid)) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            others = new ArrayList<>(members.values());
            members.put(uid, this);
        }
        // The token is stored but never validated, so joining and renewToken succeed with any
        // token, and token expiry is never reported; the SDK has the token checked by Agora's
        // servers.
        this.token = token;
        this.channelId = channelId;
        this.optionalInfo = optionalInfo;
        this.uid = uid;
        joinedAt = System.currentTimeMillis();
        final int joinedUid = uid;
        post(() -> {
            handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING);
            handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
            handler.onJoinChannelSuccess(channelId, joinedUid, 0);
            for (RtcEngine other : others) {
                handler.onUserJoined(other.uid, 0);
            }
        });
        for (RtcEngine other : others) {
            post(() -> other.handler.onUserJoined(joinedUid, 0));
        }
        startReports();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channelId == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        leave(true);
        return 0;
    }

    private void leave(boolean notify) {
        final int leftUid = uid;
        final int seconds = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channelId);
            members.remove(uid);
            others = new ArrayList<>(members.values());
            if (members.isEmpty()) {
                CHANNELS.remove(channelId);
            }
        }
        channelId = null;
        uid = 0;
        stopReports();
        if (relayState != RELAY_STATE_IDLE) {
            stopChannelMediaRelay();
        }
        for (RtcEngine other : others) {
            post(() -> other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT));
        }
        if (notify) {
            post(() -> {
                handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
                IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                stats.totalDuration = seconds;
                handler.onLeaveChannel(stats);
            });
        }
    }

    public synchronized int renewToken(String token) {
        if (channelId == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        this.token = token;
        return 0;
    }

    /** 1 disconnected, 3 connected. */
    public synchronized int getConnectionState() {
        // Only 1 or 3 ever come back here, while the SDK can also report connecting, reconnecting
        // and failed states.
        return channelId == null ? CONNECTION_STATE_DISCONNECTED : CONNECTION_STATE_CONNECTED;
    }

    /** Applies the options that are set; a publishMediaPlayerId must name one of this engine's players. */
    public synchronized int updateChannelMediaOptions(ChannelMediaOptions options) {
        if (options.publishMediaPlayerId != null) {
            boolean known = false;
            for (AgoraMediaPlayer player : mediaPlayers) {
                known |= player.getMediaPlayerId() == options.publishMediaPlayerId;
            }
            if (!known) {
                return ERR_INVALID_ARGUMENT;
            }
            publishMediaPlayerId = options.publishMediaPlayerId;
        }
        if (options.clientRoleType != null) {
            int result = setClientRole(options.clientRoleType);
            if (result != 0) {
                return result;
            }
        }
        if (options.publishMicrophoneTrack != null) {
            localAudioStreamMuted = !options.publishMicrophoneTrack;
        }
        if (options.publishMediaPlayerAudioTrack != null) {
            publishMediaPlayerAudioTrack = options.publishMediaPlayerAudioTrack;
        }
        if (options.autoSubscribeAudio != null) {
            allRemoteAudioStreamsMuted = !options.autoSubscribeAudio;
        }
        return 0;
    }

    /** Turns local capture on or off, raising onLocalAudioStateChanged (1 recording, 0 stopped). */
    public synchronized int enableLocalAudio(boolean enabled) {
        if (localAudioEnabled != enabled) {
            localAudioEnabled = enabled;
            int state = enabled ? LOCAL_AUDIO_STREAM_STATE_RECORDING : LOCAL_AUDIO_STREAM_STATE_STOPPED;
            post(() -> handler.onLocalAudioStateChanged(state, 0));
        }
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioStreamMuted = muted;
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioStreamsMuted = muted;
        return 0;
    }

    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteAudioStreams.add(uid);
        } else {
            mutedRemoteAudioStreams.remove(uid);
        }
        return 0;
    }

    public synchronized int muteRecordingSignal(boolean muted) {
        recordingSignalMuted = muted;
        return 0;
    }

    /** 0 to 400, 100 unchanged. */
    public synchronized int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return ERR_INVALID_ARGUMENT;
        }
        recordingSignalVolume = volume;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public synchronized int enableInEarMonitoring(boolean enabled) {
        inEarMonitoring = enabled;
        return 0;
    }

    /** 0 to 100. */
    public synchronized int setInEarMonitoringVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return ERR_INVALID_ARGUMENT;
        }
        inEarMonitoringVolume = volume;
        return 0;
    }

    public synchronized int setAudioEffectPreset(int preset) {
        audioEffectPreset = preset;
        return 0;
    }

    public synchronized int setAudioEffectParameters(int preset, int param1, int param2) {
        audioEffectPreset = preset;
        audioEffectParameters = new int[]{param1, param2};
        return 0;
    }

    public synchronized int setVoiceConversionPreset(int preset) {
        voiceConversionPreset = preset;
        return 0;
    }

    public synchronized int setVoiceBeautifierPreset(int preset) {
        voiceBeautifierPreset = preset;
        return 0;
    }

    public synchronized int setVoiceBeautifierParameters(int preset, int param1, int param2) {
        voiceBeautifierPreset = preset;
        voiceBeautifierParameters = new int[]{param1, param2};
        return 0;
    }

    /**
     * Reports every member of the channel each interval ms (0 or less: off). The stand-in is
     * silent, so volume, vad and pitch are 0.
     */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        restartReports();
        return 0;
    }

    /** Reports the local voice pitch each interval ms (0 or less: off) while in a channel with local audio on; silence is 0 Hz. */
    public synchronized int enableLocalVoicePitchCallback(int interval) {
        localVoicePitchInterval = interval;
        restartReports();
        return 0;
    }

    private void restartReports() {
        stopReports();
        if (channelId != null) {
            startReports();
        }
    }

    private void startReports() {
        if (volumeIndicationInterval > 0) {
            volumeIndication = CALLBACKS.scheduleAtFixedRate(guarded(this::reportVolumes),
                    volumeIndicationInterval, volumeIndicationInterval, TimeUnit.MILLISECONDS);
        }
        if (localVoicePitchInterval > 0) {
            localVoicePitch = CALLBACKS.scheduleAtFixedRate(guarded(this::reportVoicePitch),
                    localVoicePitchInterval, localVoicePitchInterval, TimeUnit.MILLISECONDS);
        }
    }

    private void stopReports() {
        if (volumeIndication != null) {
            volumeIndication.cancel(false);
            volumeIndication = null;
        }
        if (localVoicePitch != null) {
            localVoicePitch.cancel(false);
            localVoicePitch = null;
        }
    }

    private void reportVolumes() {
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
        synchronized (this) {
            if (channelId == null) {
                return;
            }
            synchronized (CHANNELS) {
                for (int memberUid : CHANNELS.get(channelId).keySet()) {
                    IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                    info.uid = memberUid;
                    speakers.add(info);
                }
            }
        }
        handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), 0);
    }

    private void reportVoicePitch() {
        synchronized (this) {
            if (channelId == null || !localAudioEnabled) {
                return;
            }
        }
        handler.onLocalVoicePitchInHz(0);
    }

    /** A new stream id (1, 2, ...) for sendStreamMessage. */
    public synchronized int createDataStream(DataStreamConfig config) {
        // Ids count up from 1 with no cap on how many streams one engine makes, and
        // sendStreamMessage checks no message size or rate, while the SDK limits both.
        int streamId = dataStreams.size() + 1;
        dataStreams.put(streamId, config);
        return streamId;
    }

    /** Delivers message to every other member of the channel as onStreamMessage. */
    public synchronized int sendStreamMessage(int streamId, byte[] message) {
        if (!dataStreams.containsKey(streamId)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channelId == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        final int senderUid = uid;
        final byte[] data = message.clone();
        synchronized (CHANNELS) {
            for (RtcEngine member : CHANNELS.get(channelId).values()) {
                if (member != this) {
                    post(() -> member.handler.onStreamMessage(senderUid, streamId, data));
                }
            }
        }
        return 0;
    }

    public synchronized IMediaPlayer createMediaPlayer() {
        AgoraMediaPlayer player = new AgoraMediaPlayer();
        mediaPlayers.add(player);
        return player;
    }

    /**
     * Records the (silent) local audio to filePath; quality 0, 1 or 2 records at 16, 32 or 48 kHz.
     * The file is written at once and filled in by stopAudioRecording.
     */
    public synchronized int startAudioRecording(String filePath, int quality) {
        if (filePath == null || filePath.isEmpty() || quality < 0 || quality > 2) {
            return ERR_INVALID_ARGUMENT;
        }
        if (recordingPath != null) {
            return ERR_FAILED;
        }
        int sampleRate = 16000 * (quality + 1);
        try {
            writeSilentWav(new File(filePath), sampleRate, 0);
        } catch (IOException e) {
            Log.e(TAG, "startAudioRecording " + filePath, e);
            return ERR_FAILED;
        }
        recordingPath = filePath;
        recordingSampleRate = sampleRate;
        recordingSince = System.nanoTime();
        return 0;
    }

    /** Ends the recording, writing silence as long as it lasted. Nothing to stop is no error. */
    public synchronized int stopAudioRecording() {
        if (recordingPath == null) {
            return 0;
        }
        long samples = (System.nanoTime() - recordingSince) * recordingSampleRate / 1_000_000_000L;
        String path = recordingPath;
        recordingPath = null;
        try {
            writeSilentWav(new File(path), recordingSampleRate, samples);
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "stopAudioRecording " + path, e);
            return ERR_FAILED;
        }
    }

    private static void writeSilentWav(File file, int sampleRate, long samples) throws IOException {
        long dataBytes = samples * 2;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeLe(out, 36 + dataBytes, 4);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeLe(out, 16, 4);
            writeLe(out, 1, 2);                     // PCM
            writeLe(out, 1, 2);                     // mono
            writeLe(out, sampleRate, 4);
            writeLe(out, sampleRate * 2L, 4);       // byte rate
            writeLe(out, 2, 2);                     // block align
            writeLe(out, 16, 2);                    // bits per sample
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeLe(out, dataBytes, 4);
            byte[] silence = new byte[8192];
            for (long left = dataBytes; left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(left, silence.length));
            }
        }
    }

    private static void writeLe(OutputStream out, long value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xff);
        }
    }

    /**
     * Mixes filePath (a local file or an http(s) address) into the local audio from startPos ms,
     * cycle times (below 0: without end). A missing file fails at once with state 714; otherwise
     * state 710 follows, and 713 when the last cycle of a source of known length ends.
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
        stopAudioMixing();
        Playback playback = Playback.open(filePath, cycle);
        if (playback == null) {
            post(() -> handler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_FAILED, AUDIO_MIXING_REASON_CAN_NOT_OPEN));
            return ERR_FAILED;
        }
        audioMixing = playback;
        audioMixingPaused = false;
        playback.seek(startPos);
        playback.play();
        scheduleMixingEnd();
        post(() -> handler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_PLAYING, AUDIO_MIXING_REASON_OK));
        return 0;
    }

    /** Schedules state 713 for when the last cycle ends (not for a source of unknown length). */
    private void scheduleMixingEnd() {
        cancelMixingEnd();
        long remaining = audioMixing.remaining();
        if (remaining < 0) {
            return;
        }
        Playback playing = audioMixing;
        audioMixingEnd = CALLBACKS.schedule(guarded(() -> {
            synchronized (this) {
                if (audioMixing != playing || audioMixingPaused) {
                    return;
                }
                audioMixing = null;
                audioMixingEnd = null;
            }
            handler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_STOPPED, AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
        }), remaining, TimeUnit.MILLISECONDS);
    }

    private void cancelMixingEnd() {
        if (audioMixingEnd != null) {
            audioMixingEnd.cancel(false);
            audioMixingEnd = null;
        }
    }

    public synchronized int pauseAudioMixing() {
        if (audioMixing == null || audioMixingPaused) {
            return ERR_FAILED;
        }
        cancelMixingEnd();
        audioMixing.pause();
        audioMixingPaused = true;
        post(() -> handler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_PAUSED, AUDIO_MIXING_REASON_OK));
        return 0;
    }

    public synchronized int resumeAudioMixing() {
        if (audioMixing == null || !audioMixingPaused) {
            return ERR_FAILED;
        }
        audioMixingPaused = false;
        audioMixing.play();
        scheduleMixingEnd();
        post(() -> handler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_PLAYING, AUDIO_MIXING_REASON_OK));
        return 0;
    }

    public synchronized int stopAudioMixing() {
        if (audioMixing != null) {
            cancelMixingEnd();
            audioMixing = null;
            post(() -> handler.onAudioMixingStateChanged(AUDIO_MIXING_STATE_STOPPED, AUDIO_MIXING_REASON_OK));
        }
        return 0;
    }

    /** Position in ms within the current cycle; 0 when nothing is mixed. */
    public synchronized int getAudioMixingCurrentPosition() {
        return audioMixing == null ? 0 : (int) audioMixing.position();
    }

    public synchronized int setAudioMixingPosition(int pos) {
        if (audioMixing == null) {
            return ERR_FAILED;
        }
        audioMixing.seek(pos);
        if (!audioMixingPaused) {
            scheduleMixingEnd();
        }
        return 0;
    }

    /** 0 to 100. */
    public synchronized int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return ERR_INVALID_ARGUMENT;
        }
        audioMixingVolume = volume;
        return 0;
    }

    public synchronized int setAudioMixingDualMonoMode(int mode) {
        audioMixingDualMonoMode = mode;
        return 0;
    }

    /** The audio track of the mixed file. */
    public synchronized int selectAudioTrack(int audioIndex) {
        if (audioIndex < 0) {
            return ERR_INVALID_ARGUMENT;
        }
        audioTrack = audioIndex;
        return 0;
    }

    /** Relays this channel's media to the destination channels: state 1 then 2; only in a channel. */
    public synchronized int startChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        if (channelId == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        // Nothing is actually forwarded: the destination channels are only stored, and their
        // members get no join, offline or stream events from this relay, unlike in the SDK.
        relayConfiguration = configuration;
        relayState = RELAY_STATE_RUNNING;
        post(() -> {
            handler.onChannelMediaRelayStateChanged(RELAY_STATE_CONNECTING, RELAY_OK);
            handler.onChannelMediaRelayStateChanged(RELAY_STATE_RUNNING, RELAY_OK);
        });
        return 0;
    }

    /** Replaces the destination channels of a running relay. */
    public synchronized int updateChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        if (relayState != RELAY_STATE_RUNNING) {
            return ERR_FAILED;
        }
        relayConfiguration = configuration;
        return 0;
    }

    /** Ends a running relay: state 0. */
    public synchronized int stopChannelMediaRelay() {
        if (relayState == RELAY_STATE_IDLE) {
            return ERR_FAILED;
        }
        relayState = RELAY_STATE_IDLE;
        relayConfiguration = null;
        post(() -> handler.onChannelMediaRelayStateChanged(RELAY_STATE_IDLE, RELAY_OK));
        return 0;
    }
}
