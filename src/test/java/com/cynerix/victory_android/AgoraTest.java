/*
 * Drives the app's Agora bridge as Lua does, sending JSON requests through Lua.bridge and reading
 * back the lines Lua records, such as "call N {json}" for what handler N received. Before each
 * test an engine is opened with media type 1; afterwards it is closed and the fake microphone
 * cleared. A Peer engine plays a second member of a channel, so joins, messages and departures can
 * be checked from the other side. The tests cover joining and its failures, recording in both
 * roles, music replay after its player is destroyed and lyric pitch scoring.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.cynerix.victory_android.utils.Recorder.FileUtil;
import com.cynerix.victory_android.utils.agora.CIMediaPlayer;
import com.engine.lib.CAgoraEngine;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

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

/** Lua's "Agora" calls through LuaBridge.bridgeMethed (AgoraBridge, com.engine.lib, the engine stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AgoraTest {
    /**
     * Song and lyric files for the tests are written here; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void selectAgora() throws Exception {
        Lua.listen();
        agora("setMediaType", "\"mediaType\":1");
        agora("open", "\"appIdkey\":\"test-app\",\"profile\":1,\"scenario\":3");
    }

    @After
    public void closeAgora() throws Exception {
        // Runs after every test, even a failing one, so each test's open follows a close.
        agora("close", "");
        ShadowAudioRecord.clearSource();
    }

    private static String json(String funName, String fields) {
        return Lua.json("Agora", funName, fields);
    }

    /** A call with no Lua function. */
    private static void agora(String funName, String fields) throws InterruptedException {
        Lua.bridge(json(funName, fields));
    }

    /** A call with a Lua function; answers what that function received first. */
    private static JsonObject agora(String funName, String fields, int handler) throws InterruptedException {
        // handler is the number the Lua function is known by; the answer is the first line
        // Lua.await finds starting "call handler ".
        Lua.bridge(json(funName, fields), handler);
        return received(Lua.await("call " + handler + " "));
    }

    private static JsonObject received(String line) {
        // Lines carry a prefix such as "call 101 " before the JSON, so parsing starts at the first
        // brace; a line with no brace would make substring throw.
        return JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject();
    }

    /** Waits for what the listener handler received that passes the test. */
    private static JsonObject event(int handler, Predicate<JsonObject> test) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        // Rescans every recorded line on each 100 ms step, so an event received before the wait
        // began still counts, and the first matching line wins.
        AppRun.pumpUntil(() -> {
            for (String line : Lua.lines()) {
                if (line.startsWith("call " + handler + " ") && test.test(received(line))) {
                    found[0] = received(line);
                    return true;
                }
            }
            return false;
        }, 10_000);
        // The failure lists everything Lua received, showing whether the event never came or came
        // with other fields.
        if (found[0] == null) {
            fail("handler " + handler + " received no such event; Lua had: " + Lua.lines());
        }
        return found[0];
    }

    private static Predicate<JsonObject> funName(String name) {
        // Listener events name their kind in FunName; an object without it never matches.
        return o -> o.has("FunName") && o.get("FunName").getAsString().equals(name);
    }

    /** Another member of a channel, with the stream messages it hears. */
    private static final class Peer extends IRtcEngineEventHandler {
        /**
         * Copy-on-write lists, so the test can read them while the engine's callbacks add to them.
         */
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<Integer> offline = new CopyOnWriteArrayList<>();
        /**
         * Created in a field initializer with this Peer as handler, so its events arrive as soon
         * as the engine exists.
         */
        final RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "test-app", this);

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            messages.add(uid + ":" + new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            offline.add(uid);
        }
    }

    @Test
    public void joinsTalksAndLeavesAChannel() throws Exception {
        // Role 1 is the broadcaster code, set before joining.
        agora("setRole", "\"role\":1");
        JsonObject joined = agora("joinChannel", "\"channelId\":\"room-a\",\"info\":\"\",\"uid\":\"101\"", 101);
        assertEquals("success", joined.get("message").getAsString());
        assertTrue(joined.get("data").getAsBoolean());
        Lua.await("release 101");

        Lua.bridge(json("registListener", ""), 102);
        // Volume indication, switched on by the join, reports the members every second.
        assertEquals(101, event(102, funName("volumeIndication")).get("uid").getAsInt());
        Peer peer = new Peer();
        // A joinChannel result of 0 means the peer, uid 202, is in room-a beside the app's 101.
        assertEquals(0, peer.engine.joinChannel(null, "room-a", "", 202));
        // The listener reports this uid as a string, while volumeIndication's uid above is read as
        // a number.
        assertEquals("202", event(102, funName("onUserJoined")).get("uid").getAsString());
        agora("enableLocalAudio", "\"enable\":false");
        assertEquals("0", event(102, funName("onLocalAudioStateChanged")).get("code").getAsString());

        agora("createDataStream", "\"data\":\"hello room\"");
        // One createDataStream call is enough for the peer to hear the text, tagged with the
        // sender's uid 101.
        assertTrue(AppRun.pumpUntil(() -> peer.messages.contains("101:hello room"), 5_000));
        assertTrue(agora("isInChannel", "", 103).get("data").getAsBoolean());

        JsonObject left = agora("leaveChannel", "", 104);
        assertEquals("success", left.get("message").getAsString());
        // Checked without waiting: the peer must already know 101 went offline when leaveChannel
        // answers.
        assertTrue(peer.offline.contains(101));
        // The listener outlives the channel: Lua is never told to release handler 102.
        assertFalse(Lua.lines().stream().anyMatch(l -> l.startsWith("release 102")));
    }

    @Test
    public void joinChannelFailsOnANonNumericOrTakenUid() throws Exception {
        Peer peer = new Peer();
        // The peer takes uid 301 in room-b before the app tries it.
        assertEquals(0, peer.engine.joinChannel(null, "room-b", "", 301));

        Lua.bridge(json("joinChannel", "\"channelId\":\"room-b\",\"info\":\"\",\"uid\":\"abc\""), 131);
        // A non-numeric uid is reported as a bridge error naming NumberFormatException, and
        // handler 131 is never called, as checked at the end.
        assertTrue(Lua.await("error bridgeMethed ").contains("NumberFormatException"));
        JsonObject taken = agora("joinChannel", "\"channelId\":\"room-b\",\"info\":\"\",\"uid\":\"301\"", 132);
        // A taken uid is answered rather than thrown: code -1, data false, and the app stays out
        // of the channel.
        assertEquals(-1, taken.get("code").getAsInt());
        assertFalse(taken.get("data").getAsBoolean());
        assertFalse(agora("isInChannel", "", 133).get("data").getAsBoolean());
        assertFalse(Lua.lines().stream().anyMatch(l -> l.startsWith("call 131 ")));
    }

    /** The data size a WAV file's header gives, after checking that the header matches the file. */
    private static long wavDataSize(File wav) throws Exception {
        assertTrue(wav + " missing", wav.isFile());
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            // 44 bytes is the plain header: the RIFF tag and size, the WAVE tag, the fmt chunk,
            // then the data tag at 36 and the data size at 40.
            byte[] head = new byte[44];
            f.readFully(head);
            assertEquals("RIFF", new String(head, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WAVE", new String(head, 8, 4, StandardCharsets.US_ASCII));
            assertEquals("data", new String(head, 36, 4, StandardCharsets.US_ASCII));
            // The RIFF size counts everything after its first 8 bytes and the data size everything
            // after the header, so a 1044-byte file must give 1036 and 1000; any chunk between fmt
            // and data fails here.
            assertEquals(wav.length() - 8, le32(head, 4));
            assertEquals(wav.length() - 44, le32(head, 40));
            return le32(head, 40);
        }
    }

    private static long le32(byte[] b, int at) {
        // Reads 32 bits little-endian; masking each byte with 0xffL stops sign extension, so bytes
        // FF 00 00 00 give 255, not -1.
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    @Test
    public void recordsThroughTheEngineAsBroadcasterAndTheRecorderAsAudience() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone gives 16 kHz 16-bit mono as fast as a real one, each byte the phase's mark.
        byte[] phase = {1};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // 32,000 bytes per second is 16,000 samples of 2 bytes; a 3,200-byte read thus
                // sleeps 100 ms.
                long nanos = sizeInBytes * 1_000_000_000L / 32_000;
                try {
                    Thread.sleep(nanos / 1_000_000, (int) (nanos % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // phase is a one-element array so the test can change, mid-recording, the mark
                // this source writes.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, phase[0]);
                return sizeInBytes;
            }
        });

        // Broadcaster: the engine records; a paused stretch is left out, the continued one added.
        agora("setRole", "\"role\":1");
        // data 0 is what each broadcaster record call answers on success.
        assertEquals(0, agora("startRecord", "\"fileName\":\"take-b\"", 111).get("data").getAsInt());
        Thread.sleep(300);
        assertEquals(0, agora("pauseRecord", "", 112).get("data").getAsInt());
        Thread.sleep(300);
        assertEquals(0, agora("continueRecord", "", 113).get("data").getAsInt());
        Thread.sleep(300);
        File engineWav = new File(agora("stopRecord", "", 114).get("data").getAsString());
        assertEquals("take-b.wav", engineWav.getName());
        // 2 * 300 * 32 is the two recorded 300 ms stretches at 32 bytes per millisecond, 19,200
        // bytes, taken as a lower bound.
        assertTrue(wavDataSize(engineWav) >= 2 * 300 * 32);

        // Audience: AudioRecorder records the microphone into PCM, made a WAV at stop.
        agora("setRole", "\"role\":2");
        // Called without a handler; the recorder's start is seen through its PCM file growing.
        agora("startRecord", "\"fileName\":\"take-a\"");
        File pcm = new File(FileUtil.INSTANCE.getPcmFileAbsolutePath("take-a"));
        assertTrue("recorder did not start", AppRun.pumpUntil(() -> pcm.length() > 0, 10_000));
        // paused, continued into a second segment, paused again and stopped: both segments are in the WAV
        agora("pauseRecord", "");
        phase[0] = 2;
        agora("continueRecord", "");
        // Continuing after a pause writes a new segment named from the base with 1 appended,
        // take-a1.
        File second = new File(FileUtil.INSTANCE.getPcmFileAbsolutePath("take-a1"));
        assertTrue("no second segment", AppRun.pumpUntil(() -> second.length() > 0, 10_000));
        agora("pauseRecord", "");
        Thread.sleep(300);
        // Before stop, both segments are still listed as PCM files.
        assertTrue(FileUtil.INSTANCE.getPcmFiles().containsAll(List.of(pcm, second)));
        File recorderWav = new File(agora("stopRecord", "", 115).get("data").getAsString());
        assertEquals("take-a.wav", recorderWav.getName());
        assertTrue(wavDataSize(recorderWav) > 0);
        byte[] sound = Files.readAllBytes(recorderWav.toPath());
        // The first data byte after the 44-byte header is from phase 1 and the last byte from
        // phase 2, so the WAV joins the segments in order.
        assertEquals(1, sound[44]);
        assertEquals(2, sound[sound.length - 1]);
        assertTrue(FileUtil.INSTANCE.getWavFiles().contains(recorderWav));
        // Once the WAV is made, the first PCM segment is gone.
        assertFalse(pcm.exists());
    }

    @Test
    public void musicPlaysAgainAfterItsPlayerIsDestroyed() throws Exception {
        File song = folder.newFile("song.mp3");
        // The file holds text, not audio; playing is judged by the player's isPlaying alone.
        Files.write(song.toPath(), "music, not a wave file".getBytes(StandardCharsets.US_ASCII));
        String start = json("musicMediaPlayerStart", "\"fileName\":\"" + song.getPath() + "\"");
        Lua.bridge(start, 141);
        CIMediaPlayer music = CIMediaPlayer.getInstance(CIMediaPlayer.eng);
        assertTrue(AppRun.pumpUntil(() -> music.isPlaying, 5_000));
        agora("musicMediaPlayerStop", "");
        // After stop and destroy, the same request sent again under a new handler must make this
        // same instance play.
        music.destroy();
        Lua.bridge(start, 142);
        assertTrue(AppRun.pumpUntil(() -> music.isPlaying, 5_000));
    }

    @Test
    public void scoresSentencesByTheSettingsLuaGives() throws Exception {
        File lyrics = folder.newFile("song.xml");
        // Three sentences with one tone each; updateTime 500, 1500, 2500 and 3500 fall in the
        // first, second and third sentence and past the last.
        java.nio.file.Files.write(lyrics.toPath(), ("<song>"
                + "<sentence><tone begin=\"0\" end=\"1\" pitch=\"220\"/></sentence>"
                + "<sentence><tone begin=\"1\" end=\"2\" pitch=\"440\"/></sentence>"
                + "<sentence><tone begin=\"2\" end=\"3\" pitch=\"330\"/></sentence>"
                + "</song>").getBytes(StandardCharsets.UTF_8));
        agora("setScoreLevel", "\"level\":15");
        agora("setScorePerSentence", "\"PerSentence\":50");
        agora("setScoreCompensationOffset", "\"offset\":1");
        agora("setminimumScorePerTone", "\"minimumScore\":40");
        agora("setmInitialScore", "\"pitchInitialScore\":60");
        agora("setUseLocalVoicePitchInHz", "\"isUse\":true");
        assertEquals(15f, agora("getScoreLevel", "", 121).get("data").getAsFloat(), 0f);
        assertEquals(50, agora("getScorePerSentence", "", 122).get("data").getAsInt());
        assertEquals(1f, agora("getScoreCompensationOffset", "", 123).get("data").getAsFloat(), 0f);

        agora("loadLrcFromUrl", "\"lrcUrl\":\"" + lyrics.getAbsolutePath() + "\"");
        for (int i = 0; ; i++) {
            Lua.listen();
            // Lua.listen runs before each try and again before the listener is registered, so the
            // score lines read at the end hold this listener's three scores only.
            if (agora("hasLrc", "", 124).get("data").getAsBoolean()) {
                break;
            }
            // Gives up after about 50 tries 100 ms apart.
            assertTrue("lyrics not loaded", i < 50);
            Thread.sleep(100);
        }
        Lua.listen();
        Lua.bridge(json("registListener", ""), 125);
        agora("updateTime", "\"time\":500");
        JsonObject original = event(125, funName("onOriginalPitch"));
        // At time 500 the first tone's pitch, 220, is reported with the number of sentences, 3.
        assertEquals("220.0", original.get("pitch").getAsString());
        assertEquals("3", original.get("totalCount").getAsString());
        // The singer is on the tone's pitch: the offset of 1 semitone costs scoreLevel points, 85.
        CAgoraEngine.shared.onLocalVoicePitchInHz(220);
        agora("updateTime", "\"time\":1500");
        JsonObject first = event(125, funName("onPitchonScore"));
        // 42.5 is the 85 scaled to PerSentence 50, 85 × 50 / 100, and totalScore is 3 sentences ×
        // 50 = 150.
        assertEquals("42.5", first.get("score").getAsString());
        assertEquals("150.0", first.get("totalScore").getAsString());
        // A tone not sung scores the initial score (60); below the minimum per tone (40) it counts 0.
        agora("updateTime", "\"time\":2500");
        // Set after the second sentence is scored at 2500, from 60 as 60 × 50 / 100 = 30, so only
        // the third uses 30, which is below the minimum of 40 and scores 0.
        agora("setmInitialScore", "\"pitchInitialScore\":30");
        agora("updateTime", "\"time\":3500");
        // Waits for the third sentence's score, given once the time passes its end.
        event(125, o -> funName("onPitchonScore").test(o) && o.get("score").getAsString().equals("0.0"));
        List<String> scores = Lua.lines().stream().filter(l -> l.contains("onPitchonScore"))
                .map(l -> received(l).get("score").getAsString() + "/" + received(l).get("cumulativeScore").getAsString())
                .collect(java.util.stream.Collectors.toList());
        // Each entry is score/cumulativeScore: 42.5, then 42.5 + 30 = 72.5, then 0 leaves it at
        // 72.5.
        assertEquals(List.of("42.5/42.5", "30.0/72.5", "0.0/72.5"), scores);
    }
}
