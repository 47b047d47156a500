/*
 * Robolectric tests of the Agora bridge calls after the media type is switched to 2. Setup starts
 * a GameServer, reports external storage as mounted, starts Lua's listener and switches the media
 * type. Teardown closes the engine, switches back to type 1 and stops the server, so no test
 * inherits an open engine. The agora helpers send a call with or without a handler. awaitEvent
 * scans Lua's lines for a listener event, and advance moves the main looper's clock. wav writes
 * silent WAV files, and wavMs reads a file's length back from its header.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import com.cynerix.victory_android.appliation.MyApplication;
import com.cynerix.victory_android.utils.MediaPlayer.AudioPlayer;
import com.cynerix.victory_android.utils.MediaPlayer.SoundPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Lua's "Agora" calls after setMediaType 2: ZegoBridge over CZego and the Zego engine. */
@RunWith(RobolectricTestRunner.class)
public class ZegoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;

    @Before
    public void zego() throws Exception {
        server = AppRun.startServer(folder.newFolder("server"), "1.0.0");
        // External storage is reported as mounted before any call that writes files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Lua.listen();
        agora("{\"funName\":\"setMediaType\",\"mediaType\":2}");
    }

    @After
    public void backToAgora() throws Exception {
        // close runs while type 2 is still selected, so it reaches the Zego side before the type
        // changes.
        agora("{\"funName\":\"close\"}");
        agora("{\"funName\":\"setMediaType\",\"mediaType\":1}");
        server.stop();
    }

    /** An "Agora" call with no Lua function; json is the call's members without className. */
    private static void agora(String json) throws InterruptedException {
        // json must start with '{'. That brace is dropped and className is put in front, so
        // {"funName":"close"} becomes {"className":"Agora","funName":"close"}.
        Lua.bridge("{\"className\":\"Agora\"," + json.substring(1));
    }

    /** An "Agora" call answered to Lua function handler; answers the "data" of the first answer. */
    private static String agora(String json, int handler) throws InterruptedException {
        Lua.bridge("{\"className\":\"Agora\"," + json.substring(1), handler);
        return data(Lua.await("call " + handler + " "));
    }

    private static String data(String line) {
        // Parsing starts at the first brace, skipping the "call <handler> " prefix. A JSON null
        // data gives Java null; any other value gives its string form, so true becomes "true" and
        // 0.5 becomes "0.5".
        JsonObject answer = JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject();
        return answer.get("data").isJsonNull() ? null : answer.get("data").getAsString();
    }

    /** Waits for Lua's listener (handler) to receive event funName with key's value as given; answers it. */
    private static JsonObject awaitEvent(int handler, String funName, String key, String value) throws InterruptedException {
        // A one-element array lets the lambda keep the match it finds, since a captured local must
        // be effectively final.
        JsonObject[] found = new JsonObject[1];
        // Each pump rescans every line for this handler, so an event that arrived before the wait
        // began is still found. The key's value is compared as a string.
        AppRun.pumpUntil(() -> (found[0] = Lua.lines().stream().filter(l -> l.startsWith("call " + handler + " "))
                .map(l -> JsonParser.parseString(l.substring(l.indexOf('{'))).getAsJsonObject())
                .filter(e -> funName.equals(e.get("FunName").getAsString()) && value.equals(e.get(key).getAsString()))
                .findFirst().orElse(null)) != null, 20_000);
        // The failure message lists every line received, showing what arrived instead.
        assertTrue("no " + funName + " " + key + "=" + value + " in " + Lua.lines(), found[0] != null);
        return found[0];
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A mono 16-bit WAV of ms milliseconds at 8000 Hz. */
    private File wav(String name, int ms) throws IOException {
        File file = folder.newFile(name);
        // 8000 samples a second at 2 bytes each is 16 bytes a millisecond, so 3000 ms gives 48000
        // bytes.
        int dataSize = ms * 16;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header in order: the RIFF size (36 plus the data size), then a 16-byte fmt
        // chunk with PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2 and 16
        // bits, and finally the data chunk's size.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // The samples are all zero, so the file is silence of the stated length.
            out.write(new byte[dataSize]);
        }
        return file;
    }

    /** Milliseconds of sound in a 16-bit PCM WAV file, from its header. */
    private static long wavMs(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(b.array(), 8, 4, StandardCharsets.US_ASCII));
        // The data size at offset 40 must cover the rest of the file, so no other chunk comes
        // before the samples.
        assertEquals(file.length() - 44, b.getInt(40));
        // Data size divided by the byte rate at offset 28, in milliseconds. For example, 32000
        // bytes at 16000 bytes a second gives 2000.
        return b.getInt(40) * 1000L / b.getInt(28);
    }

    @Test
    public void voiceRoomThroughLuaBridge() throws Exception {
        File music = wav("music.wav", 3000);
        File effect = wav("effect.wav", 500);
        // The effect's player is told the file lasts 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(effect.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));

        agora("{\"funName\":\"open\",\"appID\":\"1234\",\"appSign\":\"sign\",\"Scenario\":2}");
        // Joining answers the string true on handler 301. registListener then receives later
        // events on handler 302.
        assertEquals("true", agora("{\"funName\":\"joinChannel\",\"uid\":\"u1\",\"channelId\":\"room1\",\"info\":\"token1\"}", 301));
        Lua.bridge("{\"className\":\"Agora\",\"funName\":\"registListener\"}", 302);
        agora("{\"funName\":\"setRole\",\"role\":1}");
        awaitEvent(302, "roleChanged", "result", "true");
        advance(1000);
        // One second later, the listener reports a volume of 1 for the local user.
        assertEquals(1, awaitEvent(302, "volumeIndication", "uid", "u1").get("volume").getAsInt());
        agora("{\"funName\":\"muteLocalAudio\",\"enable\":true}");
        agora("{\"funName\":\"enableSpeaker\",\"enable\":true}");
        agora("{\"funName\":\"adjustRecordingSignalVolume\",\"v\":50}");

        agora("{\"funName\":\"startRecord\",\"fileName\":\"rec1\"}");
        advance(2000);
        // stopRecord answers the file's path. The name ends in .aac, yet the content is read with
        // the WAV header check.
        File record = new File(agora("{\"funName\":\"stopRecord\"}", 303));
        assertEquals("rec1.aac", record.getName());
        long recorded = wavMs(record);
        // Two seconds of looper time must give at least 2000 ms and less than 4000 ms of sound.
        assertTrue("recorded " + recorded + " ms", recorded >= 2000 && recorded < 4000);

        assertEquals("1", agora("{\"funName\":\"musicStart\",\"fileName\":\"" + music.getPath() + "\"}", 304));
        advance(1000);
        // One second in, the position must lie between 1000 and 3000 ms of the 3000 ms music.
        double position = Double.parseDouble(agora("{\"funName\":\"musicGetposition\"}", 305));
        assertTrue("position " + position, position >= 1000 && position < 3000);
        assertEquals("true", agora("{\"funName\":\"musicIsPlaying\"}", 306));

        agora("{\"funName\":\"playSoundEffect\",\"fileName\":\"" + effect.getPath() + "\"}");
        agora("{\"funName\":\"setAllSoundEffectVolume\",\"volume\":0.5}");
        // The effect volume that was set is answered back as "0.5".
        assertEquals("0.5", agora("{\"funName\":\"getAllSoundEffectVolume\"}", 307));

        assertEquals("true", agora("{\"funName\":\"leaveChannel\"}", 308));
        agora("{\"funName\":\"close\"}");
        // No error lines reached Lua, and the server received no error reports during the whole
        // session.
        assertTrue(Lua.lines().toString(), Lua.lines().stream().noneMatch(l -> l.startsWith("error ")));
        assertEquals(List.of(), server.errorReports());
    }

    @Test
    public void audienceRecordsThroughTheLocalRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone gives silence as fast as it would be spoken: 32 bytes a millisecond at 16 kHz mono.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Each read sleeps as long as its bytes would take to record and then reports
                    // them all read, so the recording's length follows wall-clock time. Math.max
                    // keeps even tiny reads from returning at once.
                    Thread.sleep(Math.max(1, sizeInBytes / 32));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        // With role 2 the recording is made by the local recorder, into a .wav file.
        agora("{\"funName\":\"setRole\",\"role\":2}");
        agora("{\"funName\":\"startRecord\",\"fileName\":\"rec2\"}");
        // Real time rather than looper time, since the reads sleep on the recorder's own thread.
        Thread.sleep(500);
        File record = new File(agora("{\"funName\":\"stopRecord\"}", 310));
        assertEquals("rec2.wav", record.getName());
        assertTrue(wavMs(record) > 0);
    }

    @Test
    public void playbackFollowsAudioFocusPlaysAgainAfterReleaseAndEffectsStopTheirOwnFile() throws Exception {
        List<ShadowMediaPlayer> made = new ArrayList<>();
        // as on a device, a call in a wrong state (such as after release) throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            made.add(shadow);
        });
        File song = wav("song.wav", 3000);
        File chime = wav("chime.wav", 3000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chime.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

        agora("{\"funName\":\"startPlayAudio\",\"fileName\":\"" + song.getPath() + "\"}");
        advance(100);
        // The player that is actually playing after 100 ms is the song's.
        ShadowMediaPlayer playing = made.stream().filter(ShadowMediaPlayer::isReallyPlaying).findFirst().orElseThrow();
        // The listener from the last focus request is called directly to simulate focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // a short loss pauses and keeps focus; the gain plays again
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing.isReallyPlaying());
        // A transient loss must not abandon focus.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        advance(100);
        assertTrue(playing.isReallyPlaying());
        // another app takes focus for good
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing.isReallyPlaying());

        // a released player plays again
        made.clear();
        // After release, play on the same instance must create a new player and start it.
        AudioPlayer.Companion.getInstance().release();
        AudioPlayer.Companion.getInstance().play(song.getPath());
        advance(100);
        assertTrue(made.stream().anyMatch(ShadowMediaPlayer::isReallyPlaying));

        // an effect's player, reused for another file, is not stopped by a stop of the first file
        made.clear();
        // A fresh SoundPlayer: the song plays past its 3-second end, and then the chime reuses
        // that same player. Stopping the song's path must therefore leave the chime playing.
        SoundPlayer effects = new SoundPlayer();
        effects.play(song.getPath(), 1);
        advance(3100);
        effects.play(chime.getPath(), 1);
        advance(50);
        effects.stop(song.getPath());
        assertEquals(1, made.size());
        assertTrue(made.get(0).isReallyPlaying());
    }

    @Test
    public void aReopenedEngineGetsTheAudioConfigAndAudioEnabledAgainIsHeard() throws Exception {
        // a debug build logs each engine call it makes
        MyApplication.iSdebugVersion = true;
        try {
            String open = "{\"funName\":\"open\",\"appID\":\"1234\",\"appSign\":\"sign\",\"Scenario\":2}";
            agora(open);
            agora("{\"funName\":\"close\"}");
            // The log is cleared after the first open and close, so only calls made by the
            // reopened engine are checked.
            ShadowLog.clear();
            agora(open);
            agora("{\"funName\":\"reset\"}");
            agora("{\"funName\":\"enableAudio\",\"enable\":false}");
            agora("{\"funName\":\"enableAudio\",\"enable\":true}");
            advance(100);
            List<String> calls = ShadowLog.getLogsForTag("TAG").stream().map(l -> l.msg).collect(Collectors.toList());
            // The reopened engine is given the audio config again, and the last mute call logged
            // unmutes the stream once audio is enabled again.
            assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.contains("setAudioConfig 0 bitrate=64")));
            assertEquals("即构日志 成功回掉mutePublishStreamAudio 0 mute=false",
                    calls.stream().filter(c -> c.contains("mutePublishStreamAudio")).reduce((a, b) -> b).orElse(null));
        } finally {
            // Restored in finally so a failure does not leave debug logging on for later tests.
            MyApplication.iSdebugVersion = false;
        }
    }

    @Test
    public void joinAnswersWithoutOpenAndAfterCloseInARoom() throws Exception {
        // Joining answers true even without an open, and again after a close.
        assertEquals("true", agora("{\"funName\":\"joinChannel\",\"uid\":\"u2\",\"channelId\":\"room2\",\"info\":\"token2\"}", 320));
        agora("{\"funName\":\"close\"}");
        assertEquals("true", agora("{\"funName\":\"joinChannel\",\"uid\":\"u2\",\"channelId\":\"room2\",\"info\":\"token2\"}", 321));
    }
}
