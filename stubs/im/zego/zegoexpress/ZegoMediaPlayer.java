package im.zego.zegoexpress;

import android.os.SystemClock;

import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the ZEGO Express SDK's ZegoMediaPlayer (not served / its native engine can't run on a JVM):
 * a media player without sound. It loads a WAV or MP3 file and takes its duration from the file's headers;
 * playing then advances the progress with SystemClock time until the end, where the state becomes
 * PLAY_ENDED. Callbacks come on the main thread. Error codes are this stand-in's own.
 */
public class ZegoMediaPlayer {
    static final int ERROR_FILE_NOT_FOUND = 1008001;
    static final int ERROR_UNSUPPORTED_FILE = 1008002;
    static final int ERROR_NO_RESOURCE = 1008003;

    private boolean aux;
    private int volume = 60;
    private long duration = -1;
    private ZegoMediaPlayerState state = ZegoMediaPlayerState.NO_PLAY;
    /** Progress when the state last changed; while playing, time runs on from startedAt. */
    private long position;
    private long startedAt;

    ZegoMediaPlayer() {
    }

    /** Whether the player's sound is mixed into the published stream. */
    public void enableAux(boolean enable) {
        // Only stored: nothing is mixed into a stream here, unlike the SDK's player.
        aux = enable;
    }

    public void setVolume(int volume) {
        // Only stored and never applied, as no sound plays; the SDK's player changes its output
        // volume.
        this.volume = volume;
    }

    /** Stops what plays and loads the file at path; the callback gets 0 once it is loaded. */
    public void loadResource(String path, final IZegoMediaPlayerLoadResourceCallback callback) {
        state = ZegoMediaPlayerState.NO_PLAY;
        position = 0;
        File file = new File(path);
        // Only local WAV and MP3 files load here; the SDK's player also takes other formats and
        // network URLs.
        duration = file.isFile() ? durationOf(file) : -1;
        final int errorCode = !file.isFile() ? ERROR_FILE_NOT_FOUND : duration < 0 ? ERROR_UNSUPPORTED_FILE : 0;
        if (callback != null) {
            ZegoExpressEngine.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadResourceCallback(errorCode);
                }
            });
        }
    }

    /** Plays the loaded file from its beginning. */
    public void start() {
        if (duration < 0) {
            ZegoExpressEngine.api(ERROR_NO_RESOURCE, "mediaPlayer.start", "no resource loaded");
            return;
        }
        position = 0;
        startedAt = SystemClock.elapsedRealtime();
        state = ZegoMediaPlayerState.PLAYING;
    }

    public void pause() {
        if (getCurrentState() == ZegoMediaPlayerState.PLAYING) {
            position = progress();
            state = ZegoMediaPlayerState.PAUSING;
        }
    }

    public void resume() {
        if (state == ZegoMediaPlayerState.PAUSING) {
            startedAt = SystemClock.elapsedRealtime();
            state = ZegoMediaPlayerState.PLAYING;
        }
    }

    public void stop() {
        position = 0;
        state = ZegoMediaPlayerState.NO_PLAY;
    }

    /** Moves to millisecond ms of the loaded file (its end at most). */
    public void seekTo(long millisecond, final IZegoMediaPlayerSeekToCallback callback) {
        final int errorCode = duration < 0 ? ERROR_NO_RESOURCE : 0;
        if (errorCode == 0) {
            getCurrentState();
            position = Math.min(millisecond, duration);
            startedAt = SystemClock.elapsedRealtime();
        }
        if (callback != null) {
            ZegoExpressEngine.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSeekToTimeCallback(errorCode);
                }
            });
        }
    }

    /** Milliseconds played of the loaded file. */
    public long getCurrentProgress() {
        getCurrentState();
        return progress();
    }

    public ZegoMediaPlayerState getCurrentState() {
        if (state == ZegoMediaPlayerState.PLAYING && progress() >= duration) {
            position = duration;
            state = ZegoMediaPlayerState.PLAY_ENDED;
        }
        return state;
    }

    private long progress() {
        if (state != ZegoMediaPlayerState.PLAYING) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - startedAt);
    }

    /** Duration in ms of a WAV or MP3 file from its headers, or -1 for anything else. */
    private static long durationOf(File file) {
        byte[] b = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(b);
        } catch (IOException e) {
            return -1;
        }
        if (b.length >= 12 && ascii(b, 0, "RIFF") && ascii(b, 8, "WAVE")) {
            long byteRate = 0;
            for (long at = 12; at + 8 <= b.length; at += 8 + le32(b, (int) at + 4) + (le32(b, (int) at + 4) & 1)) {
                int i = (int) at;
                if (ascii(b, i, "fmt ") && i + 20 <= b.length) {
                    byteRate = le32(b, i + 16);
                } else if (ascii(b, i, "data") && byteRate > 0) {
                    return Math.min(le32(b, i + 4), b.length - i - 8) * 1000 / byteRate;
                }
            }
            return -1;
        }
        return mp3Duration(b);
    }

    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MP3_SAMPLE_RATES_V1 = {44100, 48000, 32000};

    /** Adds up the MPEG audio layer III frames after any ID3v2 tag. */
    private static long mp3Duration(byte[] b) {
        int i = 0;
        if (b.length >= 10 && ascii(b, 0, "ID3")) {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f))
                    + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        double ms = 0;
        int frames = 0;
        while (i + 4 <= b.length) {
            int version = (b[i + 1] >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrateIndex = (b[i + 2] >> 4) & 15;
            int rateIndex = (b[i + 2] >> 2) & 3;
            boolean header = (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && version != 1
                    && ((b[i + 1] >> 1) & 3) == 1 && bitrateIndex != 0 && bitrateIndex != 15 && rateIndex != 3;
            if (!header) {
                i++;
                continue;
            }
            int sampleRate = MP3_SAMPLE_RATES_V1[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int bitrate = (version == 3 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[bitrateIndex] * 1000;
            int samples = version == 3 ? 1152 : 576;
            i += samples / 8 * bitrate / sampleRate + ((b[i + 2] >> 1) & 1);
            ms += samples * 1000.0 / sampleRate;
            frames++;
        }
        return frames == 0 ? -1 : (long) ms;
    }

    private static boolean ascii(byte[] b, int at, String text) {
        if (at + text.length() > b.length) {
            return false;
        }
        for (int k = 0; k < text.length(); k++) {
            if (b[at + k] != text.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
