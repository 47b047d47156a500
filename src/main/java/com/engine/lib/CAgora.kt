/*
 * Wraps one RtcEngine for voice rooms. Audio switches are kept as flags and merged by update_audio
 * into the two mute calls, so they survive each other's changes. Recording writes WAV files, and a
 * continued stretch is appended to the first file by rewriting its header lengths. Karaoke scoring
 * loads lyrics on a worker thread and shares them with updateTime and onLocalVoicePitch under the
 * instance lock. Each result leaves through the one Callbacks object, either as a one-shot reply
 * or as a standing listener.
 */
package com.engine.lib

import android.util.Log
import com.cynerix.victory_android.appliation.MyApplication
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.DataStreamConfig
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.ChannelMediaInfo
import io.agora.rtc2.video.ChannelMediaRelayConfiguration
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.io.StringReader
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.abs
import kotlin.math.log2

/**
 * 声网SDK 语音封装
 *
 * The engine is created by open() and kept in CAgoraEngine.shared.agora; every other call goes to
 * that engine and does nothing before open() or after close(). The engine's events come back through
 * CAgoraEngine into call(), the holder of the listeners the bridge registers. Written in Kotlin,
 * unlike its Zego twin, because the bridge calls it with named arguments.
 */
class CAgora {
    //角色：主播 1，观众 2
    private val BROADCASTER = 1
    /**
     * -1 means no role chosen yet; open applies a stored role only when it is above 0.
     */
    private var mRole = -1
    //进频道用的 token
    private var mToken: String? = null
    //数据流 id，第一次发消息时创建
    private var mStreamId: Int? = null
    //录音文件路径，cancelRecord 后为 null
    private var mFilePath: String? = null
    //继续录音时的分段文件，暂停或停止时接到 mFilePath 末尾
    private var mSegmentPath: String? = null
    /**
     * Set only by a start or continue that returned 0, and cleared by stopRecord. While it is
     * true, continue does nothing, and stop ends the engine recording and joins the side file.
     */
    private var mRecording = false
    //录音质量：0 为 16kHz
    private val RECORD_QUALITY = 0
    // 音频接收和发送
    private var audio = true
    // 本地音频流静音
    private var localaudio_muted = false
    //远端音频流全部静音
    private var all_remoteaudio_muted = false
    //音量提示间隔 1s
    private val VOLUME_INDICATION_INTERVAL = 1000

    /**
     * One Callbacks per CAgora, so listeners registered through call() survive close and a later
     * open.
     */
    private val mCall = Callbacks()

    //======================================================================================
    //=====================================K歌评分==========================================
    // Scoring: the lyrics (loadLrcFromUrl) are sentences of tones, each with a begin, an end and
    // the original pitch in Hz. updateTime(time) moves the song to time ms: the first time a pitched
    // tone is reached, its pitch goes to onOriginalPitch with the number of tones; each pitched
    // sentence whose end has been passed is scored once, to onPitchonScore(score, cumulative, total).
    // While setUseLocalVoicePitchInHz(true), every voiced local pitch (from the engine) scores the
    // tone at the current time: 100 minus scoreLevel points per semitone between the voice, shifted
    // by the compensation offset (in semitones), and the original, kept within 0..100. A tone scores
    // the average of its samples, or the initial score when it has none; below the minimum score per
    // tone it counts 0. A sentence scores the average of its pitched tones scaled to scorePerSentence;
    // the total is scorePerSentence times the number of pitched sentences. resetPitch clears the
    // lyrics and the scores, not the settings.
    private class Tone(val begin: Long, val end: Long, val pitch: Float) {
        // Per-sample scores from 0 to 100, one for each voiced pitch that arrives while this tone
        // holds the current time; toneScore averages them.
        val samples = ArrayList<Float>()
    }

    private class Sentence(val tones: List<Tone>) {
        /**
         * The end is the latest tone end, not the last tone in list order; updateTime scores the
         * sentence once time reaches it.
         */
        val end = tones.maxOf { it.end }
        /**
         * LRC sentences have only pitch-0 tones, so this list is empty for them: they are never
         * scored and never count in the total.
         */
        val pitched = tones.filter { it.pitch > 0 }
        var scored = false
    }

    /**
     * Swapped whole by the loader under the lock; only the scored flags and tone samples change in
     * place.
     */
    private var mSentences: List<Sentence> = emptyList()
    /**
     * Counts every tone, pitched or not, and is sent with each original pitch as the total count.
     */
    private var mToneCount = 0
    //每次加载或重置加一，丢弃过时的加载结果
    private var mLrcLoad = 0
    private var mTime = 0L
    /**
     * Compared by identity, so a pitched tone is reported again only after another pitched tone
     * has been reported in between.
     */
    private var mLastTone: Tone? = null
    private var mCumulativeScore = 0f
    /**
     * Points lost per semitone of error: at 10, a voice 2.5 semitones off scores 75.
     */
    private var mScoreLevel = 10f
    /**
     * A sentence at full marks is worth this much; tone averages from 0 to 100 are scaled by it
     * over 100.
     */
    private var mScorePerSentence = 100
    /**
     * With the default, a tone averaging under 40 counts as 0 in its sentence.
     */
    private var mMinimumScorePerTone = 40f
    private var mInitialScore = 0f
    private var mScoreCompensationOffset = 0f
    private var mUseLocalVoicePitchInHz = false

    /**
     * Read from the shared holder on every call, so once close clears it, every eng()?. call is
     * skipped.
     */
    private fun eng(): RtcEngine? = CAgoraEngine.shared.agora

    fun getEng(): RtcEngine? = eng()

    fun call(): Callbacks = mCall

    /**
     * 创建引擎
     * Creates the engine once (a later open keeps it) and applies the audio profile when one is
     * given, and a role set before the engine existed.
     */
    fun open(appId: String, profile: Int?, scenario: Int?) {
        val handler = CAgoraEngine.shared
        // The shared handler keeps this instance so the engine's events reach its callbacks.
        handler.cAgora = this
        // Only the first open creates an engine; while one exists a new appId is ignored, but the
        // profile is still applied.
        if (handler.agora == null) {
            handler.agora = RtcEngine.create(MyApplication.getAppContext(), appId, handler)
            // A role set before any engine existed was only stored, so it is pushed now.
            if (mRole > 0) {
                handler.agora?.setClientRole(mRole)
            }
        }
        setAudioProfile(profile, scenario)
    }

    //销毁引擎：离开频道，停止录音、混音和播放器
    fun close() {
        // destroy tears down the single engine, and the holder is cleared so that eng() returns
        // null from now on.
        RtcEngine.destroy()
        CAgoraEngine.shared.agora = null
        // The stream id belonged to the destroyed engine, so the next message creates a new
        // stream. The recording flags are reset without stopping or joining any file, and
        // mFilePath is kept.
        mStreamId = null
        mRecording = false
        mSegmentPath = null
    }

    //恢复默认的音频开关
    fun reset() {
        // The three flags are reset even with no engine; update_audio then unmutes local and
        // remote audio if an engine exists.
        audio = true
        localaudio_muted = false
        all_remoteaudio_muted = false
        update_audio()
    }

    fun setParameters(param: String) {
        eng()?.setParameters(param)
    }

    //音频质量和场景，缺的一项取 0（默认）
    fun setAudioProfile(profile: Int?, scenario: Int?) {
        // Both null means no profile was given, as when open is called without one; a single
        // missing value becomes 0, so (3, null) sets profile 3 with scenario 0.
        if (profile == null && scenario == null) {
            return
        }
        eng()?.setAudioProfile(profile ?: 0, scenario ?: 0)
    }

    //======================================================================================
    //=======================================setRole========================================
    fun set_role(role: Int) {
        // Stored even with no engine, so a later open can apply it.
        mRole = role
        eng()?.setClientRole(role)
    }

    //通过频道媒体选项设置角色：主播发布麦克风，观众不发布
    fun set_roleNew(role: Int) {
        mRole = role
        val option = ChannelMediaOptions()
        option.clientRoleType = role
        // BROADCASTER is 1, so role 1 publishes the microphone and any other role stops
        // publishing; the engine's return code reaches the updateOptions reply.
        option.publishMicrophoneTrack = role == BROADCASTER
        updateChannelMediaOptions(option)
    }

    fun get_role(): Int {
        return mRole
    }

    //设置 token，在频道里时更新
    fun set_token(token: String) {
        // Kept for the next join_channel; while connected, the engine also renews with it at once.
        mToken = token
        if (in_channel()) {
            eng()?.renewToken(token)
        }
    }

    //======================================================================================
    //=====================================joinChannel======================================
    /**
     * 进入频道
     * The result reaches the channeljoined callback: true from the engine's join event, false at
     * once when the engine refuses (or none is open).
     */
    fun join_channel(channelId: String, info: String, uid: Int) {
        // With no engine the result is null, which also differs from 0, so false is reported at
        // once.
        val result = eng()?.joinChannel(mToken, channelId, info, uid)
        if (result != 0) {
            Log.i(TAG, "joinChannel 失败 $result")
            // A successful call fires nothing here; the engine's join event later fires the same
            // one-shot reply with true.
            mCall.callback_channeljoined(false)
        }
    }

    //离开频道，停止音量提示
    fun leave_channel() {
        // Volume reports are switched off (interval 0) before the leave is asked for.
        enable_volumeindication(false)
        val result = eng()?.leaveChannel()
        if (result != 0) {
            Log.i(TAG, "leaveChannel 失败 $result")
            mCall.callback_channelleaved(false)
        }
    }

    fun in_channel(): Boolean {
        // 3 is the engine's connected state; with no engine the null comparison gives false.
        return eng()?.connectionState == CONNECTION_STATE_CONNECTED
    }

    fun getConnectionState(): Int {
        // Reports 1, the disconnected state, when no engine exists.
        return eng()?.connectionState ?: CONNECTION_STATE_DISCONNECTED
    }

    //更新频道媒体选项，结果（0 成功）交给 updateOptions 回调
    fun updateChannelMediaOptions(option: ChannelMediaOptions) {
        // Each call fires the one-shot updateOptions reply with the engine's return code, or -7
        // when there is no engine.
        mCall.callback_updateOptions(eng()?.updateChannelMediaOptions(option) ?: ERR_NOT_INITIALIZED)
    }

    //按当前开关更新本地发布和远端接收
    fun update_audio() {
        // audio is a master switch: local publishing stops when it is off or the local stream is
        // muted, and receiving stops when it is off or all remotes are muted. For example,
        // enable_audio(true) after mute_localAudioStream(true) still leaves local audio muted.
        eng()?.muteLocalAudioStream(!audio || localaudio_muted)
        eng()?.muteAllRemoteAudioStreams(!audio || all_remoteaudio_muted)
    }

    //======================================================================================
    //======================================静音/取消=======================================
    //开关本地采集；null 不改变
    fun enable_mic(enable: Boolean?) {
        // The elvis return skips the call when enable is null, so local capture stays as it was.
        eng()?.enableLocalAudio(enable ?: return)
    }

    //停止/重启音频接收和发送
    fun enable_audio(enable: Boolean) {
        audio = enable
        update_audio()
    }

    fun enable_speaker(enable: Boolean) {
        eng()?.setEnableSpeakerphone(enable)
    }

    //静音录音设备的信号
    fun mute_localaudio(muted: Boolean) {
        // Mutes the captured signal itself, apart from the publishing flags that update_audio
        // combines.
        eng()?.muteRecordingSignal(muted)
    }

    //停止/重启发布本地音频流
    fun mute_localAudioStream(muted: Boolean) {
        localaudio_muted = muted
        update_audio()
    }

    fun mute_remoteaudio(uid: Int, muted: Boolean) {
        eng()?.muteRemoteAudioStream(uid, muted)
    }

    fun mute_remoteaudio_all(muted: Boolean) {
        all_remoteaudio_muted = muted
        update_audio()
    }

    fun adjustRecordingSignalVolume(volume: Int) {
        eng()?.adjustRecordingSignalVolume(volume)
    }

    //======================================================================================
    //===================================声音大小级别/音效==================================
    fun enable_volumeindication(enable: Boolean) {
        // Interval 0 turns the reports off; 3 is the smoothing factor, and true also asks for the
        // local voice-activity flag.
        eng()?.enableAudioVolumeIndication(if (enable) VOLUME_INDICATION_INTERVAL else 0, 3, true)
    }

    fun enable_earMonitoring(enable: Boolean) {
        eng()?.enableInEarMonitoring(enable)
    }

    fun setInEarMonitoringVolume(volume: Int) {
        eng()?.setInEarMonitoringVolume(volume)
    }

    fun setAudioEffectPreset(preset: Int) {
        eng()?.setAudioEffectPreset(preset)
    }

    fun setAudioEffectParameters(preset: Int, param1: Int, param2: Int) {
        eng()?.setAudioEffectParameters(preset, param1, param2)
    }

    fun setVoiceConversionPreset(preset: Int) {
        eng()?.setVoiceConversionPreset(preset)
    }

    fun setVoiceBeautifierPreset(preset: Int) {
        eng()?.setVoiceBeautifierPreset(preset)
    }

    fun setVoiceBeautifierParameters(preset: Int, param1: Int, param2: Int) {
        eng()?.setVoiceBeautifierParameters(preset, param1, param2)
    }

    fun setAudioMixingDualMonoMode(mode: Int) {
        eng()?.setAudioMixingDualMonoMode(mode)
    }

    //混音文件的音轨
    fun selectAudioTrack(index: Int) {
        eng()?.selectAudioTrack(index)
    }

    //======================================================================================
    //=====================================数据流===========================================
    /**
     * 发送自定义消息给频道内的其他人
     * The data stream is created on the first call, with that call's flags, and reused after.
     */
    fun createDataStream(syncWithAudio: Boolean, ordered: Boolean, data: String) {
        val eng = eng() ?: return
        if (mStreamId == null) {
            val cfg = DataStreamConfig()
            cfg.syncWithAudio = syncWithAudio
            cfg.ordered = ordered
            val streamId = eng.createDataStream(cfg)
            // A negative id is an error code, and mStreamId stays null so the next call tries to
            // create the stream again.
            if (streamId < 0) {
                Log.i(TAG, "createDataStream 失败 $streamId")
                return
            }
            mStreamId = streamId
        }
        // mStreamId was set above or kept from an earlier call; the text is sent as UTF-8 bytes.
        val result = eng.sendStreamMessage(mStreamId!!, data.toByteArray(Charsets.UTF_8))
        if (result != 0) {
            Log.i(TAG, "sendStreamMessage 失败 $result")
        }
    }

    fun getmstreamId(): Int? {
        return mStreamId
    }

    //======================================================================================
    //=====================================跨频道转发=======================================
    private fun relayConfiguration(
        currentCName: String,
        destCName: String,
        currentToken: String,
        destToken: String,
        currentUid: Int
    ): ChannelMediaRelayConfiguration {
        val config = ChannelMediaRelayConfiguration()
        config.setSrcChannelInfo(ChannelMediaInfo(currentCName, currentToken, currentUid))
        // The same uid is used in the source and the destination, and the destination is keyed by
        // its channel name.
        config.setDestChannelInfo(destCName, ChannelMediaInfo(destCName, destToken, currentUid))
        return config
    }

    fun startChannelMediaRelay(currentCName: String, destCName: String, currentToken: String, destToken: String, currentUid: Int) {
        eng()?.startChannelMediaRelay(relayConfiguration(currentCName, destCName, currentToken, destToken, currentUid))
    }

    fun updateChannelMediaRelay(currentCName: String, destCName: String, currentToken: String, destToken: String, currentUid: Int) {
        eng()?.updateChannelMediaRelay(relayConfiguration(currentCName, destCName, currentToken, destToken, currentUid))
    }

    fun stopChannelMediaRelay() {
        eng()?.stopChannelMediaRelay()
    }

    //======================================================================================
    //=====================================录音=============================================
    /**
     * 开始录音 (position 1) / 继续录音 (position 2)
     * Start records afresh into file. Continue records the next stretch into a side file, added to
     * the end of file when that stretch stops; continuing while recording changes nothing. The
     * result (0 success) goes to the start or continue callback.
     */
    fun startRecord(file: String?, position: Int) {
        val eng = eng()
        val result = when {
            // No engine or an empty path gives -1, and the matching start or continue callback
            // still fires.
            eng == null || file.isNullOrEmpty() -> ERR_FAILED
            position == 1 -> {
                // A fresh start first ends any recording in progress and deletes an unjoined side
                // file, so the new file begins alone.
                if (mRecording) {
                    eng.stopAudioRecording()
                }
                mSegmentPath?.let { File(it).delete() }
                mSegmentPath = null
                mFilePath = file
                eng.startAudioRecording(file, RECORD_QUALITY)
            }
            // Continuing while already recording reports 0 without calling the engine.
            mRecording -> 0
            else -> {
                // The side file is the given path plus ".part", for example a.wav.part;
                // appendSegment later joins it to mFilePath, the path from the last start.
                mSegmentPath = "$file.part"
                eng.startAudioRecording(mSegmentPath, RECORD_QUALITY)
            }
        }
        // Only a 0 result marks recording, so after a failed continue, stop has nothing to end and
        // reports 0.
        if (result == 0) {
            mRecording = true
        }
        // Any position other than 1 reports through the continue callback.
        if (position == 1) {
            mCall.callback_onStartRecord(result)
        } else {
            mCall.callback_onContinueRecord(result)
        }
    }

    /**
     * 停止录音 (1) / 取消录音 (2) / 暂停录音 (3)
     * Ends the stretch being recorded, if any; cancel also deletes the file. The result (0 success)
     * goes to the stop, cancel or pause callback.
     */
    fun stopRecord(recordingPosition: Int) {
        // Stays 0 when nothing is recording, so stop, cancel or pause on an idle recorder reports
        // success.
        var result = 0
        if (mRecording) {
            // Cleared before the engine call, so a failed stop still leaves the recorder idle.
            mRecording = false
            result = eng()?.stopAudioRecording() ?: ERR_FAILED
            if (result == 0) {
                // The side file is joined only after a clean stop; with no side file appendSegment
                // returns 0.
                result = appendSegment()
            }
        }
        when (recordingPosition) {
            1 -> mCall.callback_onStopRecord(result)
            // Cancel deletes the side file and the main file after any stop and join, but
            // mFilePath stays set until cancelRecord. Positions other than 1, 2 and 3 fire no
            // callback.
            2 -> {
                mSegmentPath?.let { File(it).delete() }
                mSegmentPath = null
                mFilePath?.let { File(it).delete() }
                mCall.callback_onCancelRecord(result)
            }
            3 -> mCall.callback_onPauseRecord(result)
        }
    }

    //清空录音路径，文件不动
    fun cancelRecord() {
        mFilePath = null
    }

    fun get_mFilePath(): String? {
        return mFilePath
    }

    //把分段录音的数据接到录音文件末尾，并改写 WAV 头里的长度
    private fun appendSegment(): Int {
        // The side path is cleared before the file work, so a join that fails is not tried again.
        val segment = mSegmentPath ?: return 0
        mSegmentPath = null
        val path = mFilePath ?: return ERR_FAILED
        return try {
            val part = File(segment)
            // The whole side file is read into memory, but only its data chunk is copied below.
            val bytes = part.readBytes()
            val (partOffset, partSize) = RandomAccessFile(part, "r").use { wavData(it) }
            RandomAccessFile(path, "rw").use { main ->
                val (offset, size) = wavData(main)
                // New bytes start right after the main data chunk: with data at 44 and 32000
                // bytes, they go in at 32044, and setLength then drops anything that followed the
                // old chunk.
                main.seek(offset + size)
                main.write(bytes, partOffset.toInt(), partSize.toInt())
                main.setLength(offset + size + partSize)
                // offset - 4 is the data chunk's size field. Offset 4 holds the RIFF size, which
                // is the file length minus the 8-byte RIFF header: a 44-byte header plus 48000
                // data bytes gives 48036.
                main.seek(offset - 4)
                writeLe32(main, size + partSize)
                main.seek(4)
                writeLe32(main, main.length() - 8)
            }
            part.delete()
            0
        } catch (e: IOException) {
            Log.e(TAG, "appendSegment $segment", e)
            ERR_FAILED
        }
    }

    //WAV 数据块的位置和长度
    private fun wavData(file: RandomAccessFile): Pair<Long, Long> {
        // Chunks begin after the 12-byte RIFF/WAVE header; each has a 4-byte ASCII id followed by
        // a little-endian 32-bit size.
        file.seek(12)
        val head = ByteArray(8)
        while (file.filePointer + 8 <= file.length()) {
            file.readFully(head)
            // Bytes 4 to 7, low byte first: 00 7D 00 00 gives 32000.
            val size = (head[4].toLong() and 0xff) or ((head[5].toLong() and 0xff) shl 8) or
                    ((head[6].toLong() and 0xff) shl 16) or ((head[7].toLong() and 0xff) shl 24)
            if (String(head, 0, 4, Charsets.US_ASCII) == "data") {
                // Returns the offset just past the chunk header and the size clamped to what the
                // file holds, so a truncated recording reports only its real data.
                return Pair(file.filePointer, minOf(size, file.length() - file.filePointer))
            }
            // A chunk with an odd size carries one pad byte, so a 9-byte chunk is skipped as 10.
            file.seek(file.filePointer + size + (size and 1))
        }
        // appendSegment turns this into -1.
        throw IOException("no WAV data")
    }

    private fun writeLe32(file: RandomAccessFile, value: Long) {
        for (i in 0 until 4) {
            // Low byte first: 48036 (0xBBA4) is written as A4 BB 00 00.
            file.write((value shr (8 * i)).toInt() and 0xff)
        }
    }

    //======================================================================================
    //=====================================K歌评分==========================================
    /**
     * 加载歌词
     * Reads the lyrics from url (http(s), file:// or a local path) on a worker thread. An XML text
     * has <sentence> elements holding <tone begin="s" end="s" pitch="Hz"> elements; any other text
     * is read as LRC, each "[mm:ss.xx]" line a sentence without pitch (shown, not scored).
     */
    fun loadLrcFromUrl(url: String) {
        // Each load takes a new number, and its thread stores its result only if no later load or
        // resetPitch has moved the counter, so a slow older download cannot overwrite newer
        // lyrics.
        val load = synchronized(this) { ++mLrcLoad }
        Thread {
            val sentences = try {
                val text = if (url.contains("://")) URL(url).readText() else File(url).readText()
                // The first non-blank character decides the format: "<" means XML.
                if (text.trimStart().startsWith("<")) parseXml(text) else parseLrc(text)
            } catch (e: Exception) {
                Log.e(TAG, "loadLrcFromUrl $url", e)
                // A failure stores empty lyrics, which clears earlier ones if this is still the
                // latest load.
                emptyList()
            }
            synchronized(this) {
                if (load == mLrcLoad) {
                    mSentences = sentences
                    mToneCount = sentences.sumOf { it.tones.size }
                }
            }
        }.start()
    }

    private fun parseXml(text: String): List<Sentence> {
        val song = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(text)))
        val sentences = ArrayList<Sentence>()
        val sentenceNodes = song.getElementsByTagName("sentence")
        for (i in 0 until sentenceNodes.length) {
            val toneNodes = (sentenceNodes.item(i) as Element).getElementsByTagName("tone")
            val tones = (0 until toneNodes.length).map {
                val tone = toneNodes.item(it) as Element
                // begin and end are in seconds, so "1.25" becomes 1250 ms; a missing or bad pitch
                // becomes 0, an unpitched tone.
                Tone(seconds(tone.getAttribute("begin")), seconds(tone.getAttribute("end")), tone.getAttribute("pitch").toFloatOrNull() ?: 0f)
            }
            // Sentences without tones are skipped, because Sentence takes maxOf over its tones,
            // which fails on an empty list.
            if (tones.isNotEmpty()) {
                sentences.add(Sentence(tones))
            }
        }
        return sentences
    }

    private fun seconds(value: String): Long {
        // Text that cannot be parsed counts as 0 ms.
        return ((value.toDoubleOrNull() ?: 0.0) * 1000).toLong()
    }

    private fun parseLrc(text: String): List<Sentence> {
        // Matches [mm:ss] or [mm:ss.xx], and only the first time tag of each line is used.
        val time = Regex("""\[(\d+):(\d+(?:\.\d+)?)]""")
        val starts = text.lines().mapNotNull { line ->
            time.find(line)?.let { it.groupValues[1].toLong() * 60000 + (it.groupValues[2].toDouble() * 1000).toLong() }
        }.sorted()
        // Starts are sorted, and each sentence runs until the next start, the last one until
        // Long.MAX_VALUE; [00:01.50] and [00:04.00] give 1500 to 4000 and 4000 to the end.
        return starts.mapIndexed { i, begin ->
            Sentence(listOf(Tone(begin, starts.getOrElse(i + 1) { Long.MAX_VALUE }, 0f)))
        }
    }

    @Synchronized
    fun hasLrc(): Boolean {
        // False until a load finishes with at least one sentence.
        return mSentences.isNotEmpty()
    }

    //重置歌词和评分
    @Synchronized
    fun resetPitch() {
        // Moving the load number makes any load still running drop its result; the scoring
        // settings are kept.
        mLrcLoad++
        mSentences = emptyList()
        mToneCount = 0
        mTime = 0
        mLastTone = null
        mCumulativeScore = 0f
    }

    /**
     * Scans in file order and returns the first tone whose half-open range [begin, end) holds
     * time, so at a shared boundary the later tone wins.
     */
    private fun toneAt(time: Long): Tone? {
        for (sentence in mSentences) {
            for (tone in sentence.tones) {
                if (time >= tone.begin && time < tone.end) {
                    return tone
                }
            }
        }
        return null
    }

    //同房间里更新时间（歌曲进度 ms）
    @Synchronized
    fun updateTime(time: Long) {
        mTime = time
        val tone = toneAt(time)
        // Unpitched tones neither report nor replace mLastTone.
        if (tone != null && tone !== mLastTone && tone.pitch > 0) {
            mLastTone = tone
            mCall.callback_onOriginalPitch(tone.pitch, mToneCount)
        }
        // Worked out again on each call: 100 per sentence and 12 pitched sentences give 1200.
        val total = mScorePerSentence.toFloat() * mSentences.count { it.pitched.isNotEmpty() }
        for (sentence in mSentences) {
            // Going back in time never unscores a sentence; each is scored once until resetPitch
            // or a new load.
            if (sentence.scored || sentence.end > time || sentence.pitched.isEmpty()) {
                continue
            }
            sentence.scored = true
            // Pitched tones scoring 80 and 0 average 40, so the sentence scores 40 at 100 per
            // sentence, or 20 at 50.
            val score = sentence.pitched.map { toneScore(it) }.average().toFloat() * mScorePerSentence / 100
            mCumulativeScore += score
            mCall.callback_onPitchonScore(score, mCumulativeScore, total)
        }
    }

    private fun toneScore(tone: Tone): Float {
        // With the defaults, samples of 90 and 70 average 80, which is kept; a tone averaging 35
        // falls under the minimum of 40 and counts 0; a tone without samples takes the initial
        // score, 0.
        val score = if (tone.samples.isEmpty()) mInitialScore else tone.samples.average().toFloat()
        return if (score < mMinimumScorePerTone) 0f else score
    }

    //本地人声音调（来自引擎），交给回调，并按设置参与评分
    @Synchronized
    fun onLocalVoicePitch(pitchInHz: Int) {
        // The raw pitch goes to the listener first, even when scoring is off or the voice is
        // silent.
        mCall.callback_onLocalVoicePitch(pitchInHz)
        if (!mUseLocalVoicePitchInHz || pitchInHz <= 0) {
            return
        }
        // The sample scores the tone at the last time given to updateTime; between tones it is
        // dropped.
        val tone = toneAt(mTime) ?: return
        if (tone.pitch <= 0) {
            return
        }
        // 12 times log2 of the ratio is the distance in semitones. 233 Hz against 220 Hz is about
        // 1 semitone, scoring about 90 at level 10, while 440 Hz against 220 Hz is 12 semitones
        // and is clamped to 0. The offset is added before abs, so it shifts the voice up or down.
        val semitones = abs(12 * log2(pitchInHz / tone.pitch) + mScoreCompensationOffset)
        tone.samples.add((100 - semitones * mScoreLevel).coerceIn(0f, 100f))
    }

    fun enable_LocalVoicePitchCallback(interval: Int) {
        eng()?.enableLocalVoicePitchCallback(interval)
    }

    @Synchronized
    fun setUseLocalVoicePitchInHz(isUse: Boolean) {
        mUseLocalVoicePitchInHz = isUse
    }

    @Synchronized
    fun getScoreLevel(): Float = mScoreLevel

    @Synchronized
    fun setScoreLevel(level: Float) {
        mScoreLevel = level
    }

    @Synchronized
    fun getScorePerSentence(): Int = mScorePerSentence

    @Synchronized
    fun setScorePerSentence(perSentence: Int) {
        mScorePerSentence = perSentence
    }

    @Synchronized
    fun setminimumScorePerTone(minimumScore: Float) {
        mMinimumScorePerTone = minimumScore
    }

    @Synchronized
    fun setmInitialScore(pitchInitialScore: Float) {
        mInitialScore = pitchInitialScore
    }

    @Synchronized
    fun getScoreCompensationOffset(): Float = mScoreCompensationOffset

    @Synchronized
    fun setScoreCompensationOffset(offset: Float) {
        mScoreCompensationOffset = offset
    }

    //======================================================================================
    //=====================================回调接口==========================================
    /**
     * The listeners the bridge registers, filled by the engine's events (through CAgoraEngine) and
     * by CAgora's own results. A result callback (join, leave, update options, the record calls) is
     * used once. The join, leave and update-options callbacks are registered after their call, so a
     * result that comes first waits for the callback. The other listeners stay until replaced.
     */
    class Callbacks {
        /**
         * Only these three keep an early result: one fired before the bridge registers is held and
         * handed over at registration, while the record replies drop a result that finds no
         * callback.
         */
        private val channeljoined = Reply<Boolean>(true)
        private val channelleaved = Reply<Boolean>(true)
        private val updateOptions = Reply<Int>(true)
        private val onStartRecord = Reply<Int>(false)
        private val onContinueRecord = Reply<Int>(false)
        private val onStopRecord = Reply<Int>(false)
        private val onPauseRecord = Reply<Int>(false)
        private val onCancelRecord = Reply<Int>(false)
        /**
         * Plain listeners stay until replaced, and each event calls them again.
         */
        private var setrole: ((Boolean) -> Unit)? = null
        private var tokenexpired: (() -> Unit)? = null
        private var audioEffectFinished: ((Int) -> Unit)? = null
        private var onAudioMixingStateChanged: ((Int, Int) -> Unit)? = null
        private var volumeindication: ((IRtcEngineEventHandler.AudioVolumeInfo, Int) -> Unit)? = null
        private var onStreamMessage: ((Int, Int, String) -> Unit)? = null
        private var onStreamMessageError: ((Int, Int, Int, Int, Int) -> Unit)? = null
        private var onLocalVoicePitch: ((Int) -> Unit)? = null
        private var onPitchonScore: ((Float, Float, Float) -> Unit)? = null
        private var onOriginalPitch: ((Float, Int) -> Unit)? = null
        private var onUserJoined: ((Int, Int) -> Unit)? = null
        private var onUserOffline: ((Int, Int) -> Unit)? = null
        private var channelMediaRelayStateChanged: ((Int, Int) -> Unit)? = null
        private var channelMediaRelayEvent: ((Int) -> Unit)? = null
        private var onLocalAudioStateChanged: ((Int, Int) -> Unit)? = null
        private var onConnectionStateChanged: ((Int, Int) -> Unit)? = null
        private var onRemoteAudioStateChanged: ((Int, Int, Int, Int) -> Unit)? = null

        fun setCallback_channeljoined(callback: (Boolean) -> Unit) = channeljoined.set(callback)
        fun setCallback_channelleaved(callback: (Boolean) -> Unit) = channelleaved.set(callback)
        fun setCallback_updateOptions(callback: (Int) -> Unit) = updateOptions.set(callback)
        fun setCallback_onStartRecord(callback: (Int) -> Unit) = onStartRecord.set(callback)
        fun setCallback_onContinueRecord(callback: (Int) -> Unit) = onContinueRecord.set(callback)
        fun setCallback_onStopRecord(callback: (Int) -> Unit) = onStopRecord.set(callback)
        fun setCallback_onPauseRecord(callback: (Int) -> Unit) = onPauseRecord.set(callback)
        fun setCallback_onCancelRecord(callback: (Int) -> Unit) = onCancelRecord.set(callback)
        fun setCallback_setrole(callback: (Boolean) -> Unit) { setrole = callback }
        fun setCallback_tokenexpired(callback: () -> Unit) { tokenexpired = callback }
        fun setCallback_audioEffectFinished(callback: (Int) -> Unit) { audioEffectFinished = callback }
        fun setCallback_onAudioMixingStateChanged(callback: (Int, Int) -> Unit) { onAudioMixingStateChanged = callback }
        fun setCallback_volumeindication(callback: (IRtcEngineEventHandler.AudioVolumeInfo, Int) -> Unit) { volumeindication = callback }
        fun setCallback_onStreamMessage(callback: (Int, Int, String) -> Unit) { onStreamMessage = callback }
        fun setCallback_onStreamMessageError(callback: (Int, Int, Int, Int, Int) -> Unit) { onStreamMessageError = callback }
        fun setCallback_onLocalVoicePitch(callback: (Int) -> Unit) { onLocalVoicePitch = callback }
        fun setCallback_onPitchonScore(callback: (Float, Float, Float) -> Unit) { onPitchonScore = callback }
        fun setCallback_onOriginalPitch(callback: (Float, Int) -> Unit) { onOriginalPitch = callback }
        fun setCallback_onUserJoined(callback: (Int, Int) -> Unit) { onUserJoined = callback }
        fun setCallback_onUserOffline(callback: (Int, Int) -> Unit) { onUserOffline = callback }
        fun setOnChannelMediaRelayStateChanged(callback: (Int, Int) -> Unit) { channelMediaRelayStateChanged = callback }
        fun setOnChannelMediaRelayEvent(callback: (Int) -> Unit) { channelMediaRelayEvent = callback }
        fun setCallback_onLocalAudioStateChanged(callback: (Int, Int) -> Unit) { onLocalAudioStateChanged = callback }
        fun setCallback_onConnectionStateChanged(callback: (Int, Int) -> Unit) { onConnectionStateChanged = callback }
        fun setCallback_onRemoteAudioStateChanged(callback: (Int, Int, Int, Int) -> Unit) { onRemoteAudioStateChanged = callback }

        fun callback_channeljoined(success: Boolean) = channeljoined.fire(success)
        fun callback_channelleaved(success: Boolean) = channelleaved.fire(success)
        fun callback_updateOptions(result: Int) = updateOptions.fire(result)
        fun callback_onStartRecord(result: Int) = onStartRecord.fire(result)
        fun callback_onContinueRecord(result: Int) = onContinueRecord.fire(result)
        fun callback_onStopRecord(result: Int) = onStopRecord.fire(result)
        fun callback_onPauseRecord(result: Int) = onPauseRecord.fire(result)
        fun callback_onCancelRecord(result: Int) = onCancelRecord.fire(result)
        fun callback_setrole(broadcaster: Boolean) { setrole?.invoke(broadcaster) }
        fun callback_tokenexpired() { tokenexpired?.invoke() }
        fun callback_audioEffectFinished(soundId: Int) { audioEffectFinished?.invoke(soundId) }
        fun callback_onAudioMixingStateChanged(state: Int, reason: Int) { onAudioMixingStateChanged?.invoke(state, reason) }
        fun callback_volumeindication(speaker: IRtcEngineEventHandler.AudioVolumeInfo, totalVolume: Int) { volumeindication?.invoke(speaker, totalVolume) }
        fun callback_onStreamMessage(uid: Int, streamId: Int, data: String) { onStreamMessage?.invoke(uid, streamId, data) }
        fun callback_onStreamMessageError(uid: Int, streamId: Int, error: Int, missed: Int, cached: Int) { onStreamMessageError?.invoke(uid, streamId, error, missed, cached) }
        fun callback_onLocalVoicePitch(pitchInHz: Int) { onLocalVoicePitch?.invoke(pitchInHz) }
        fun callback_onPitchonScore(score: Float, cumulativeScore: Float, totalScore: Float) { onPitchonScore?.invoke(score, cumulativeScore, totalScore) }
        fun callback_onOriginalPitch(pitch: Float, totalCount: Int) { onOriginalPitch?.invoke(pitch, totalCount) }
        fun callback_onUserJoined(uid: Int, elapsed: Int) { onUserJoined?.invoke(uid, elapsed) }
        fun callback_onUserOffline(uid: Int, reason: Int) { onUserOffline?.invoke(uid, reason) }
        fun onChannelMediaRelayStateChanged(state: Int, code: Int) { channelMediaRelayStateChanged?.invoke(state, code) }
        fun onChannelMediaRelayEvent(code: Int) { channelMediaRelayEvent?.invoke(code) }
        fun callback_onLocalAudioStateChanged(state: Int, error: Int) { onLocalAudioStateChanged?.invoke(state, error) }
        fun callback_onConnectionStateChanged(state: Int, reason: Int) { onConnectionStateChanged?.invoke(state, reason) }
        fun callback_onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) { onRemoteAudioStateChanged?.invoke(uid, state, reason, elapsed) }
    }

    //一次性结果回调；keepEarly 时先到的结果等回调注册
    private class Reply<T : Any>(private val keepEarly: Boolean) {
        private var callback: ((T) -> Unit)? = null
        private var early: T? = null

        @Synchronized
        fun set(callback: (T) -> Unit) {
            // A held early result goes straight to the new callback and is not stored, so that
            // callback is used up at once.
            val result = early
            if (result != null) {
                early = null
                callback(result)
            } else {
                this.callback = callback
            }
        }

        @Synchronized
        fun fire(result: T) {
            val callback = this.callback
            // Cleared before invoking, so each registration gets at most one result, and a second
            // fire finds no callback.
            this.callback = null
            if (callback != null) {
                callback(result)
            } else if (keepEarly) {
                // Only the latest early result is kept; a later fire overwrites it.
                early = result
            }
        }
    }

    companion object {
        private const val TAG = "CAgora"
        /**
         * Connection-state numbers used by in_channel and getConnectionState. -7 goes to
         * updateOptions when no engine exists, and -1 is this class's own failure code for
         * recording.
         */
        private const val CONNECTION_STATE_DISCONNECTED = 1
        private const val CONNECTION_STATE_CONNECTED = 3
        private const val ERR_FAILED = -1
        private const val ERR_NOT_INITIALIZED = -7
    }
}
