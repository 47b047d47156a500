package im.zego.zegoexpress;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import im.zego.zegoexpress.callback.IZegoApiCalledEventHandler;
import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioCaptureStereoMode;
import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoReverbPreset;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVoiceChangerPreset;
import im.zego.zegoexpress.entity.ZegoAudioConfig;
import im.zego.zegoexpress.entity.ZegoDataRecordConfig;
import im.zego.zegoexpress.entity.ZegoEngineConfig;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVoiceChangerParam;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ZEGO Express SDK's ZegoExpressEngine (not served / its native engine can't run on a JVM):
 * a voice engine without sound. Rooms with their users and published streams are kept in memory for the
 * process; loginRoom/logoutRoom, publishing and playing change them and raise the room, stream, publisher and
 * player events on the main thread; the sound level monitor reports silence at its interval; recording
 * captured data writes a 16-bit PCM WAV file of silence as long as the recording ran (SystemClock time).
 * Every call's result goes to the API-called handler. Error codes are this stand-in's own.
 */
public class ZegoExpressEngine {
    static final int ERROR_INVALID_PARAMETER = 1000001;
    static final int ERROR_ROOM_ALREADY_LOGGED_IN = 1002001;
    static final int ERROR_NOT_LOGGED_IN = 1002002;
    static final int ERROR_ALREADY_PUBLISHING = 1003001;
    static final int ERROR_RECORD_FILE = 1010001;
    private static final int RECORD_SAMPLE_RATE = 44100;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The process's rooms by ID: each maps its users' IDs to users and its streams' IDs to their users' IDs. */
    private static final Map<String, Map<String, ZegoUser>> ROOM_USERS = new HashMap<>();
    private static final Map<String, Map<String, String>> ROOM_STREAMS = new HashMap<>();

    private static ZegoExpressEngine instance;
    private static ZegoEngineConfig engineConfig;
    private static IZegoApiCalledEventHandler apiCalledHandler;

    private IZegoEventHandler eventHandler;

    private String roomID;
    private ZegoUser user;
    private String token;
    private String publishingStreamID;
    private final Map<String, ZegoPlayerState> playing = new LinkedHashMap<>();

    private ZegoAudioConfig audioConfig = new ZegoAudioConfig();
    private ZegoAudioCaptureStereoMode captureStereoMode = ZegoAudioCaptureStereoMode.NONE;
    private int captureVolume = 100;
    private boolean publishAudioMuted;
    private boolean allPlayAudioMuted;
    private final Set<String> playAudioMuted = new HashSet<>();
    private boolean speakerMuted;
    private ZegoReverbPreset reverbPreset = ZegoReverbPreset.NONE;
    private ZegoVoiceChangerPreset voiceChangerPreset;
    private ZegoVoiceChangerParam voiceChangerParam;

    private Runnable soundLevelMonitor;
    private String recordPath;
    private int recordChannels;
    private long recordStart;
    private final ArrayList<ZegoMediaPlayer> mediaPlayers = new ArrayList<>();

    private ZegoExpressEngine(IZegoEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /** Settings for engines created from now on. */
    public static void setEngineConfig(ZegoEngineConfig config) {
        engineConfig = config;
        api(0, "setEngineConfig", "advancedConfig=" + config.advancedConfig);
    }

    /** Creates the process's one engine, or answers the one already created. */
    public static synchronized ZegoExpressEngine createEngine(long appID, String appSign, boolean isTestEnv,
                                                               ZegoScenario scenario, Application application,
                                                               IZegoEventHandler eventHandler) {
        if (instance == null) {
            instance = new ZegoExpressEngine(eventHandler);
            api(0, "createEngine", "appID=" + appID + " scenario=" + scenario);
        }
        return instance;
    }

    /** Logs the engine out of its room, stops its monitor, recording and players, and drops it. */
    public static void destroyEngine(final IZegoDestroyCompletionCallback callback) {
        ZegoExpressEngine engine;
        synchronized (ZegoExpressEngine.class) {
            engine = instance;
            instance = null;
        }
        if (engine != null) {
            synchronized (engine) {
                engine.eventHandler = null;
                engine.leaveRoom();
                engine.stopSoundLevelMonitor();
                if (engine.recordPath != null) {
                    engine.stopRecordingCapturedData(ZegoPublishChannel.MAIN);
                }
                for (ZegoMediaPlayer player : engine.mediaPlayers) {
                    player.stop();
                }
            }
        }
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDestroyCompletion();
                }
            });
        }
    }

    public static void setApiCalledCallback(IZegoApiCalledEventHandler callback) {
        apiCalledHandler = callback;
    }

    public synchronized void loginRoom(final String roomID, ZegoUser user, ZegoRoomConfig config) {
        if (this.roomID != null) {
            api(ERROR_ROOM_ALREADY_LOGGED_IN, "loginRoom", "already logged into room " + this.roomID);
            return;
        }
        this.roomID = roomID;
        this.user = user;
        this.token = config == null ? null : config.token;
        users(roomID).put(user.userID, user);
        final ArrayList<ZegoStream> others = new ArrayList<>();
        for (Map.Entry<String, String> stream : streams(roomID).entrySet()) {
            if (!stream.getValue().equals(user.userID)) {
                others.add(stream(stream.getKey()));
            }
        }
        api(0, "loginRoom", "roomID=" + roomID + " userID=" + user.userID);
        final IZegoEventHandler handler = eventHandler;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onRoomStateUpdate(roomID, ZegoRoomState.CONNECTING, 0, new JSONObject());
                handler.onRoomStateUpdate(roomID, ZegoRoomState.CONNECTED, 0, new JSONObject());
                if (!others.isEmpty()) {
                    handler.onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, others, new JSONObject());
                }
            }
        });
    }

    /** Leaves the room: publishing and playing stop, then the room reports it is disconnected. */
    public synchronized void logoutRoom() {
        final String room = roomID;
        final String published = publishingStreamID;
        final ArrayList<String> played = new ArrayList<>(playing.keySet());
        leaveRoom();
        api(0, "logoutRoom", "roomID=" + room);
        if (room == null) {
            return;
        }
        final IZegoEventHandler handler = eventHandler;
        post(new Runnable() {
            @Override
            public void run() {
                if (published != null) {
                    handler.onPublisherStateUpdate(published, ZegoPublisherState.NO_PUBLISH, 0, new JSONObject());
                }
                for (String streamID : played) {
                    handler.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, new JSONObject());
                }
                handler.onRoomStateUpdate(room, ZegoRoomState.DISCONNECTED, 0, new JSONObject());
            }
        });
    }

    public synchronized void renewToken(String roomID, String token) {
        if (roomID == null || !roomID.equals(this.roomID)) {
            api(ERROR_NOT_LOGGED_IN, "renewToken", "not logged into room " + roomID);
            return;
        }
        this.token = token;
        api(0, "renewToken", "roomID=" + roomID);
    }

    public synchronized void startPublishingStream(final String streamID) {
        final IZegoEventHandler handler = eventHandler;
        if (roomID == null) {
            api(ERROR_NOT_LOGGED_IN, "startPublishingStream", "not logged into a room");
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, ERROR_NOT_LOGGED_IN, new JSONObject());
                }
            });
            return;
        }
        if (streamID.equals(publishingStreamID)) {
            api(0, "startPublishingStream", "streamID=" + streamID);
            return;
        }
        if (publishingStreamID != null) {
            api(ERROR_ALREADY_PUBLISHING, "startPublishingStream", "already publishing " + publishingStreamID);
            return;
        }
        publishingStreamID = streamID;
        streams(roomID).put(streamID, user.userID);
        api(0, "startPublishingStream", "streamID=" + streamID);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISH_REQUESTING, 0, new JSONObject());
                handler.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, new JSONObject());
            }
        });
    }

    public synchronized void stopPublishingStream() {
        final String streamID = publishingStreamID;
        api(0, "stopPublishingStream", "streamID=" + streamID);
        if (streamID == null) {
            return;
        }
        publishingStreamID = null;
        streams(roomID).remove(streamID);
        final IZegoEventHandler handler = eventHandler;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, 0, new JSONObject());
            }
        });
    }

    /** Plays a stream of the room: playing once the room has it, requesting until then. */
    public synchronized void startPlayingStream(final String streamID) {
        final IZegoEventHandler handler = eventHandler;
        if (roomID == null) {
            api(ERROR_NOT_LOGGED_IN, "startPlayingStream", "not logged into a room");
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, ERROR_NOT_LOGGED_IN, new JSONObject());
                }
            });
            return;
        }
        api(0, "startPlayingStream", "streamID=" + streamID);
        if (playing.containsKey(streamID)) {
            return;
        }
        final boolean inRoom = streams(roomID).containsKey(streamID);
        playing.put(streamID, inRoom ? ZegoPlayerState.PLAYING : ZegoPlayerState.PLAY_REQUESTING);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAY_REQUESTING, 0, new JSONObject());
                if (inRoom) {
                    handler.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAYING, 0, new JSONObject());
                }
            }
        });
    }

    public synchronized void stopPlayingStream(final String streamID) {
        api(0, "stopPlayingStream", "streamID=" + streamID);
        if (playing.remove(streamID) == null) {
            return;
        }
        playAudioMuted.remove(streamID);
        final IZegoEventHandler handler = eventHandler;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, new JSONObject());
            }
        });
    }

    public synchronized void mutePublishStreamAudio(boolean mute) {
        publishAudioMuted = mute;
        api(0, "mutePublishStreamAudio", "mute=" + mute);
    }

    public synchronized void muteAllPlayStreamAudio(boolean mute) {
        allPlayAudioMuted = mute;
        api(0, "muteAllPlayStreamAudio", "mute=" + mute);
    }

    public synchronized void mutePlayStreamAudio(String streamID, boolean mute) {
        if (mute) {
            playAudioMuted.add(streamID);
        } else {
            playAudioMuted.remove(streamID);
        }
        api(0, "mutePlayStreamAudio", "streamID=" + streamID + " mute=" + mute);
    }

    public synchronized void muteSpeaker(boolean mute) {
        speakerMuted = mute;
        api(0, "muteSpeaker", "mute=" + mute);
    }

    public synchronized void setCaptureVolume(int volume) {
        captureVolume = volume;
        api(0, "setCaptureVolume", "volume=" + volume);
    }

    public synchronized ZegoAudioConfig getAudioConfig() {
        return audioConfig;
    }

    public synchronized void setAudioConfig(ZegoAudioConfig config) {
        audioConfig = config;
        api(0, "setAudioConfig", "bitrate=" + config.bitrate + " channel=" + config.channel + " codecID=" + config.codecID);
    }

    public synchronized void setAudioCaptureStereoMode(ZegoAudioCaptureStereoMode mode) {
        captureStereoMode = mode;
        api(0, "setAudioCaptureStereoMode", "mode=" + mode);
    }

    public synchronized void setReverbPreset(ZegoReverbPreset preset) {
        if (preset == null) {
            api(ERROR_INVALID_PARAMETER, "setReverbPreset", "no such preset");
            return;
        }
        reverbPreset = preset;
        api(0, "setReverbPreset", "preset=" + preset);
    }

    public synchronized void setVoiceChangerPreset(ZegoVoiceChangerPreset preset) {
        voiceChangerPreset = preset;
        api(0, "setVoiceChangerPreset", "preset=" + preset);
    }

    public synchronized void setVoiceChangerParam(ZegoVoiceChangerParam param) {
        voiceChangerParam = param;
        api(0, "setVoiceChangerParam", "pitch=" + param.pitch);
    }

    /**
     * Every millisecond ms from now on: the captured sound level while publishing and the sound levels of
     * the streams being played, all 0 since there is no sound.
     */
    public synchronized void startSoundLevelMonitor(final int millisecond) {
        stopSoundLevelMonitor();
        soundLevelMonitor = new Runnable() {
            @Override
            public void run() {
                IZegoEventHandler handler;
                boolean publishing;
                HashMap<String, Float> levels = new HashMap<>();
                synchronized (ZegoExpressEngine.this) {
                    if (soundLevelMonitor != this) {
                        return;
                    }
                    handler = eventHandler;
                    publishing = publishingStreamID != null;
                    for (Map.Entry<String, ZegoPlayerState> stream : playing.entrySet()) {
                        if (stream.getValue() == ZegoPlayerState.PLAYING) {
                            levels.put(stream.getKey(), 0f);
                        }
                    }
                    MAIN.postDelayed(this, millisecond);
                }
                if (handler != null) {
                    if (publishing) {
                        handler.onCapturedSoundLevelUpdate(0f);
                    }
                    handler.onRemoteSoundLevelUpdate(levels);
                }
            }
        };
        MAIN.postDelayed(soundLevelMonitor, millisecond);
        api(0, "startSoundLevelMonitor", "millisecond=" + millisecond);
    }

    public synchronized void stopSoundLevelMonitor() {
        if (soundLevelMonitor != null) {
            MAIN.removeCallbacks(soundLevelMonitor);
            soundLevelMonitor = null;
        }
        api(0, "stopSoundLevelMonitor", "");
    }

    /** Starts recording the captured audio to config.filePath; the file is written out when it stops. */
    public synchronized void startRecordingCapturedData(ZegoDataRecordConfig config, ZegoPublishChannel channel) {
        recordChannels = audioConfig.channel == ZegoAudioChannel.STEREO ? 2 : 1;
        try {
            writeSilentWav(config.filePath, 0, recordChannels);
        } catch (IOException e) {
            recordPath = null;
            api(ERROR_RECORD_FILE, "startRecordingCapturedData", config.filePath + ": " + e.getMessage());
            return;
        }
        recordPath = config.filePath;
        recordStart = SystemClock.elapsedRealtime();
        api(0, "startRecordingCapturedData", "filePath=" + recordPath + " channel=" + channel);
    }

    /** Writes the recording: silence for the time since it started. */
    public synchronized void stopRecordingCapturedData(ZegoPublishChannel channel) {
        if (recordPath == null) {
            api(0, "stopRecordingCapturedData", "not recording");
            return;
        }
        String path = recordPath;
        recordPath = null;
        long elapsed = SystemClock.elapsedRealtime() - recordStart;
        try {
            writeSilentWav(path, elapsed, recordChannels);
            api(0, "stopRecordingCapturedData", "filePath=" + path + " duration=" + elapsed + "ms");
        } catch (IOException e) {
            api(ERROR_RECORD_FILE, "stopRecordingCapturedData", path + ": " + e.getMessage());
        }
    }

    public synchronized ZegoMediaPlayer createMediaPlayer() {
        ZegoMediaPlayer player = new ZegoMediaPlayer();
        mediaPlayers.add(player);
        api(0, "createMediaPlayer", "index=" + (mediaPlayers.size() - 1));
        return player;
    }

    /** Takes the user and their stream out of the room and stops playing. */
    private void leaveRoom() {
        if (roomID != null) {
            users(roomID).remove(user.userID);
            if (publishingStreamID != null) {
                streams(roomID).remove(publishingStreamID);
            }
            if (users(roomID).isEmpty()) {
                ROOM_USERS.remove(roomID);
                ROOM_STREAMS.remove(roomID);
            }
        }
        roomID = null;
        user = null;
        token = null;
        publishingStreamID = null;
        playing.clear();
        playAudioMuted.clear();
    }

    private static Map<String, ZegoUser> users(String roomID) {
        Map<String, ZegoUser> users = ROOM_USERS.get(roomID);
        if (users == null) {
            users = new LinkedHashMap<>();
            ROOM_USERS.put(roomID, users);
        }
        return users;
    }

    private static Map<String, String> streams(String roomID) {
        Map<String, String> streams = ROOM_STREAMS.get(roomID);
        if (streams == null) {
            streams = new LinkedHashMap<>();
            ROOM_STREAMS.put(roomID, streams);
        }
        return streams;
    }

    private static ZegoStream stream(String streamID) {
        ZegoStream stream = new ZegoStream();
        stream.streamID = streamID;
        return stream;
    }

    /** Runs an event on the main thread for the handler the engine was created with, if it has one. */
    private void post(Runnable event) {
        if (eventHandler != null) {
            MAIN.post(event);
        }
    }

    static void api(final int errorCode, final String funcName, final String info) {
        final IZegoApiCalledEventHandler handler = apiCalledHandler;
        if (handler != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.onApiCalledResult(errorCode, funcName, info);
                }
            });
        }
    }

    /** A 16-bit PCM WAV file of ms milliseconds of silence. */
    private static void writeSilentWav(String path, long ms, int channels) throws IOException {
        long dataSize = ms * RECORD_SAMPLE_RATE / 1000 * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize))
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(RECORD_SAMPLE_RATE)
                .putInt(RECORD_SAMPLE_RATE * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            out.write(header.array());
            byte[] silence = new byte[8192];
            for (long left = dataSize; left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(left, silence.length));
            }
        }
    }
}
