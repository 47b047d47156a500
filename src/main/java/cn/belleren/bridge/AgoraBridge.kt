/*
 * Routes calls from Lua scripts to an Agora voice-chat wrapper, a media player, a local recorder,
 * a plain audio player, a sound-effect player and a karaoke API; the map key "funName" picks the
 * private handler. One parseFun overload takes a Lua callback id and answers it through
 * LuaLink.onLuaResponse. The other overload runs actions that send no reply. Helper objects live
 * in nullable fields and most are created lazily, but agora is created only by "open", so every
 * agora?. call before that does nothing. Engine and player events go to the one handler stored by
 * registListener, as Gson JSON tagged with "FunName".
 */
package cn.belleren.bridge

import android.text.TextUtils
import android.util.Log
import cn.belleren.tools.LuaLink
import com.cynerix.victory_android.appliation.MyApplication
import com.cynerix.victory_android.utils.MediaPlayer.AudioPlayer
import com.cynerix.victory_android.utils.MediaPlayer.SoundPlayer
import com.cynerix.victory_android.utils.Recorder.AudioRecorder
import com.cynerix.victory_android.utils.Recorder.FileUtil
import com.cynerix.victory_android.utils.agora.CIMediaPlayer
import com.cynerix.victory_android.utils.network.ReturnData
import com.cynerix.victory_android.utils.network.returnFailJson
import com.cynerix.victory_android.utils.network.returnSuccessJson
import com.cynerix.victory_android.utils.tool.Constants
import com.engine.lib.CAgora
import com.engine.lib.CAgoraEngine
import com.engine.lib.CAgoraMusicPlayer
import com.google.gson.Gson
import io.agora.mediaplayer.Constants.MediaPlayerError
import io.agora.mediaplayer.Constants.MediaPlayerState
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.DataStreamConfig
import io.agora.rtc2.RtcEngine
import io.agora.scene.ktv.live.KTVApi
import io.agora.scene.ktv.live.KTVApiImpl
import io.agora.scene.ktv.live.KTVSongConfiguration

/**
 * One instance keeps its helper objects for its whole life: no code here sets agora, imusicPlayer,
 * musicPlayer, audioRecorder, audioPlayer, soundPlayer or iktvapi back to null, so calls after
 * close, stop or release reuse the same objects.
 */
class AgoraBridge {

    // 声网
    private var agora: CAgora? = null

    //lua回调
    private var luaFunHandler: Int = 0

    //声网 媒体播放器
    private var imusicPlayer: CIMediaPlayer? = null

    // 录音
    private var audioRecorder: AudioRecorder? = null

    // 音乐播放
    private var musicPlayer: CAgoraMusicPlayer? = null

    //录音播放
    private var audioPlayer: AudioPlayer? = null

    //音效播放
    private var soundPlayer: SoundPlayer? = null

    //KtvApiImpl
    private var iktvapi: KTVApiImpl? = null

    private val TAG = "AgoraBridge"
    /**
     * Set true when initWithRtcEngine creates a KTVApiImpl, and set false when it has to create
     * the engine or the data stream itself, or when release creates a KTVApiImpl.
     * initWithRtcEngine reads it at the end to choose between a success and a failure reply, and
     * an existing KTVApiImpl leaves it at its previous value.
     */
    var oninitWithRtcEngine = true


    // 声网，创建实例
    private fun open(map: Map<String, Any>) {
        // appIdkey must be present as a String, or the cast throws. profile and scenario use as?,
        // so a missing or non-Double value becomes null and reaches CAgora.open as null instead of
        // throwing.
        val appIdkey: String = map["appIdkey"] as String
        val profile: Double? = map["profile"] as? Double
        val scenario: Double? = map["scenario"] as? Double

        // Only the first open creates the CAgora, and later opens reuse it. Every other agora?.
        // call in this class silently does nothing until this has run.
        if (agora == null) {
            agora = CAgora()
        }
        Log.d("声网", "打开声网参数: $appIdkey-$profile-$scenario")
        agora?.open(appIdkey, profile?.toInt(), scenario?.toInt())
    }

    // 设置私有参数
    private fun setParameters(map: Map<String, Any>) {
        val param: String = map["param"] as String
        // An empty param string is treated as nothing to send, and the engine is not called.
        if (TextUtils.isEmpty(param)) {
            return
        }
        agora?.setParameters(param)
    }

    // 声网，设置用户身份
    private fun setRoleNew(map: Map<String, Any>) {
        // Numeric arguments in this class are read as Double and cut to Int with toInt, so 2.9
        // becomes 2. A missing key, or a number boxed as Integer, makes the cast throw.
        val role: Double = map["role"] as Double
        agora?.set_roleNew(role.toInt())
    }

    // 声网，音频质量和场景配置
    private fun setAudioProfile(map: Map<String, Any>) {
        // Both values are optional here; a missing profile or scenario is passed to CAgora as
        // null.
        val profile: Double? = map["profile"] as? Double
        val scenario: Double? = map["scenario"] as? Double
        Log.d("声网", "打开声网参数: $profile-$scenario")
        agora?.setAudioProfile(profile?.toInt(), scenario?.toInt())
    }

    // 传入Token
    private fun setToken(map: Map<String, Any>) {
        val token: String = map["token"] as String
        agora?.set_token(token)
    }

    // 声网，加入房间
    private fun joinChannel(map: Map<String, Any>, luaFunc: Int) {
        // All three values must be Strings. The uid is parsed with toInt, so a non-numeric uid
        // such as "abc" throws NumberFormatException before the join starts.
        val channelId: String = map["channelId"] as String
        val info: String = map["info"] as String
        val uid: String = map["uid"] as String
        agora?.join_channel(channelId, info, uid.toInt())

        // The join result comes back later through the callback, and each join call replaces the
        // channel-joined callback with one bound to its own luaFunc.
        agora?.call()?.apply {
            setCallback_channeljoined { success ->
                if (success) {
                    // On success, volume indication is switched on before Lua is told, so
                    // volumeIndication events start reaching the registListener handler. A failed
                    // join replies with code -1 instead.
                    agora?.enable_volumeindication(true)
                    LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
                } else {
                    LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "加入失败",success))
                }
            }
        }
    }

    // 声网，离开房间
    private fun leaveChannel(luaFunc: Int) {
        agora?.leave_channel()

        // The leave result arrives through this callback and answers the luaFunc of the most
        // recent leaveChannel call; code -1 means the leave failed.
        agora?.call()?.apply {
            setCallback_channelleaved { success ->
                if (success) {
                    Log.i(TAG, "leave success")
                    LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
                } else {
                    Log.i(TAG, "leave fail")
                    LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "leaveChannel失败",success))
                }
            }
        }
    }

    // 声网，获取是否在房间里
    private fun isInChannel(luaFunc: Int) {
        // Replies at once. With no CAgora yet, the value passed to returnSuccessJson is null, not
        // false.
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(agora?.in_channel()))
    }

    // 声网，获取是否加载歌词
    private fun hasLrc(luaFunc: Int) {
        // Like isInChannel, this passes null into the success reply when open has not run.
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(agora?.hasLrc()))
    }


    // 声网，设置角色
    private fun setRole(map: Map<String, Any>) {
        val role: Double = map["role"] as Double
        agora?.set_role(role.toInt())
    }


    // 声网，设置合唱时音频流的声道模式
    private fun setAudioMixingDualMonoMode(map: Map<String, Any>) {
        val mode: Double = map["mode"] as Double
        agora?.setAudioMixingDualMonoMode(mode.toInt())
    }

    // 声网，更新ChannelMedia的设置
    private fun updateChannelMediaOptions(map: Map<String, Any>, luaFunc: Int) {
        // All three flags are required Booleans; if any is missing, the cast throws before any
        // option is built.
        val publishMicrophoneTrack: Boolean = map["publishMicrophoneTrack"] as Boolean
        val publishMediaPlayerAudioTrack: Boolean = map["publishMediaPlayerAudioTrack"] as Boolean
        val autoSubscribeAudio: Boolean = map["autoSubscribeAudio"] as Boolean
        val option = ChannelMediaOptions()

        option.publishMicrophoneTrack = publishMicrophoneTrack
        option.publishMediaPlayerAudioTrack = publishMediaPlayerAudioTrack
        option.autoSubscribeAudio = autoSubscribeAudio

        agora?.updateChannelMediaOptions(option)
        // The callback is registered after the update is sent. onUpdateOptions treats a result of
        // exactly 0 as success and any other value as failure code -1.
        agora?.call()?.setCallback_updateOptions(onUpdateOptions(luaFunc))
    }


    //声网，设置是否静音自己的录音设备音量
    private fun enableLocalAudio(map: Map<String, Any>) {
        // Uses as?, so a missing or non-Boolean enable reaches enable_mic as null. The sibling
        // toggles below cast strictly and throw instead.
        val enable: Boolean? = map["enable"] as? Boolean
        Log.d("AgoraBridge  声音日志", "enableLocalAudio: 496$enable")
        agora?.enable_mic(enable)
    }

    // 声网，设置是否麦克风发声
    private fun enableAudio(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        agora?.enable_audio(enable)
        Log.d("AgoraBridge  声音日志", "enableAudio: 504$enable")
    }

    // 声网，设置是否扬声器发声
    private fun enableSpeaker(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        agora?.enable_speaker(enable)
        Log.d("AgoraBridge  声音日志", "enableSpeaker: 531$enable")
    }


    // 声网，静音自己的录音设备音量
    private fun muteLocalAudio(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        agora?.mute_localaudio(enable)
        Log.d("AgoraBridge  声音日志", "muteLocalAudio: 510$enable")
    }

    // 声网，静音自己的麦克风发声
    private fun muteLocalAudioStream(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        agora?.mute_localAudioStream(enable)
        Log.d("AgoraBridge  声音日志", "muteLocalAudioStream: 515$enable")
    }

    // 静音 远程声音
    private fun muteRemoteAudioAt(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        val uid: String = map["uid"] as String
        // The remote uid arrives as a String and is parsed to Int, so a non-numeric uid throws
        // NumberFormatException.
        agora?.mute_remoteaudio(uid.toInt(), enable)
        Log.d("AgoraBridge  声音日志", "muteRemoteAudioAt: 522$enable $uid")
    }

    // 静音 远程声音
    private fun muteRemoteAudioAll(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        agora?.mute_remoteaudio_all(enable)
        Log.d("AgoraBridge  声音日志", "muteRemoteAudioAll: 515$enable")
    }

    // 启用音量提示
    private fun enableVolumeindication(map: Map<String, Any>) {
        // The flag is read from key "v", not "enable" as in the other toggles.
        val enable: Boolean = map["v"] as Boolean
        agora?.enable_volumeindication(enable)
    }


    // 开启耳返
    private fun earMonitoring(map: Map<String, Any>) {
        val enable: Boolean = map["enable"] as Boolean
        agora?.enable_earMonitoring(enable)
    }

    // 耳返音量
    private fun setInEarMonitoringVolume(map: Map<String, Any>) {
        // The volume comes from key "v" and is cut to Int, so 80.7 is sent as 80.
        val inVolume: Double = map["v"] as Double

        agora?.setInEarMonitoringVolume(inVolume.toInt())
    }

    // 声网音效处理
    private fun setAudioEffectPreset(map: Map<String, Any>) {
        // The preset number is forwarded unchanged after truncation; its meaning is left to
        // CAgora.
        val preset: Double = map["preset"] as Double
        agora?.setAudioEffectPreset(preset.toInt())
    }

    // 声网音效处理(高级)
    private fun setAudioEffectParameters(map: Map<String, Any>) {
        // All three values are required Doubles and each is cut to Int separately before the call.
        val preset: Double = map["preset"] as Double
        val param1: Double = map["param1"] as Double
        val param2: Double = map["param2"] as Double
        agora?.setAudioEffectParameters(preset.toInt(), param1.toInt(), param2.toInt())
    }

    // 声网变声预设
    private fun setVoiceConversionPreset(map: Map<String, Any>) {
        val preset: Double = map["preset"] as Double
        agora?.setVoiceConversionPreset(preset.toInt())
    }

    //设置人声美化预设
    private fun setVoiceBeautifierPreset(map: Map<String, Any>) {
        val preset: Double = map["preset"] as Double
        agora?.setVoiceBeautifierPreset(preset.toInt())
    }

    //设置人声美化参数
    private fun setVoiceBeautifierParameters(map: Map<String, Any>) {
        // Same shape as setAudioEffectParameters: preset plus two parameters, each truncated to
        // Int.
        val preset: Double = map["preset"] as Double
        val param1: Double = map["param1"] as Double
        val param2: Double = map["param2"] as Double

        agora?.setVoiceBeautifierParameters(preset.toInt(), param1.toInt(), param2.toInt())
    }

    // 录音是否使用音调
    private fun setUseLocalVoicePitchInHz(map: Map<String, Any>) {
        val isUse: Boolean = map["isUse"] as Boolean
        agora?.setUseLocalVoicePitchInHz(isUse)
    }


    //设置音乐播放器的的左右声道状态
    private fun setAudioMediaPlayerDualMonoMode(map: Map<String, Any>) {
        val mode: Double = map["mode"] as Double
        // Works only after musicMediaPlayerStart has obtained imusicPlayer; before that the call
        // does nothing.
        imusicPlayer?.setAudioDualMonoMode(mode.toInt())
    }


    //开启本地人声音调回调
    private fun enable_LocalVoicePitchCallback(map: Map<String, Any>) {
        val interval: Double = map["interval"] as Double
        // The interval is cut to Int and passed by name to CAgora.
        agora?.enable_LocalVoicePitchCallback(interval = interval.toInt())
    }

    //重置加载歌词状态
    private fun resetPitch() {
        agora?.resetPitch()
    }

    //设置接收的混音声音的左右声道状况
    private fun setAudioDualMonoMode(map: Map<String, Any>) {
        val mode: Int = if (map["mode"] == null) 0 else map["mode"].toString().toDouble().toInt()
        // Applies only to the karaoke API. This method never creates iktvapi, so before any KTV
        // call it does nothing.
        if (iktvapi != null) {
            iktvapi?.setAudioDualMonoMode(mode)
        }
    }

    //音乐播放器调节播放音量(0-100)
    private fun musicMediaPlayerSetVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double
        Log.d("声网", "声音: 760")
        // The 0-100 volume is cut to Int, so 55.5 is sent as 55.
        val vol = volume.toInt()
        Log.d("声网", "声音: 762")
        imusicPlayer?.setvolume(vol)
        Log.d("声网", "声音: 764")
    }

    //音乐播放器，从网络中加载歌词
    private fun loadLrcFromUrl(map: Map<String, Any>) {
        // Clears the previous pitch and lyric state before the new lyrics load, so nothing from
        // the last song carries over.
        resetPitch()
        val lrcUrl: String = map["lrcUrl"] as String
        agora?.loadLrcFromUrl(lrcUrl)
    }

    private fun musicMediaPlayerStop() {
        imusicPlayer?.stop()
    }

    private fun musicMediaPlayerGetposition(luaFunc: Int) {
        // Replies with the player position, or with null inside a success reply if
        // musicMediaPlayerStart has never run.
        LuaLink.onLuaResponse(
            luaFunc,
            0,
            ReturnData.returnSuccessJson(imusicPlayer?.getposition())
        )
    }

    //设置播放成声音的音调
    private fun setAudioMediaPlayerPitch(map: Map<String, Any>) {
        val pitch: Double = map["pitch"] as Double
        imusicPlayer?.setAudioPitch(pitch.toInt())
    }

    //设置播放器静音
    private fun setAudioMediaPlayerSetMute(map: Map<String, Any>) {
        val muted: Boolean = map["muted"] as Boolean
        imusicPlayer?.mute(muted)
    }

    //设置播放进度
    private fun musicMediaPlayerSetPosition(map: Map<String, Any>) {
        val position: Double = map["position"] as Double
        // Position is cut to Long, so 1500.9 seeks to 1500.
        imusicPlayer?.setposition(position.toLong())
    }

    private fun musicMediaPlayerPause() {
        imusicPlayer?.pause()
    }

    private fun musicMediaPlayerResume() {
        imusicPlayer?.resume()
    }

    private fun setAudioMediaPlayerLoopCount(map: Map<String, Any>) {
        // The loop count is read from key "position", cut to Int and passed to setLoopCount.
        val loopCount: Double = map["position"] as Double
        imusicPlayer?.setLoopCount(loopCount.toInt())
    }

    private fun selectAudioMediaPlayerTrack(map: Map<String, Any>) {
        val index: Double = map["index"] as Double
        imusicPlayer?.selectAudioTrack(index.toInt())
    }

    /**
     * Obtains the Agora media player on first use, points it at the file, publishes its track and
     * then starts it at "pos", or at 0 when "pos" is missing.
     */
    private fun musicMediaPlayerStart(map: Map<String, Any>, luaFunc: Int) {
        Log.i(TAG, "声网，CIMediaPlayer 恢复播放 \$file 失败721")
        val file: String = map["fileName"] as String

        val position: Double? = map["pos"] as? Double
        Log.i(TAG, "声网，CIMediaPlayer 恢复播放 \$file 失败721")
        if (imusicPlayer == null) {
            // The player comes from the CAgora engine; if open never ran, getInstance receives
            // null.
            imusicPlayer = CIMediaPlayer.getInstance(agora?.getEng())
        }
        Log.i(TAG, "声网，CIMediaPlayer 恢复播放 \$file 失败725")
        imusicPlayer?.file = file

        Log.i(TAG, "声网，CIMediaPlayer 恢复播放 \$file 失败728")

        // The microphone and the media-player track are both published, and publishMediaPlayerId
        // ties the published track to this player. The options are sent before start so remote
        // users hear the track from the beginning.
        val option = ChannelMediaOptions()
        option.publishMicrophoneTrack = true
        option.publishMediaPlayerAudioTrack = true
        option.autoSubscribeAudio = true

        option.publishMediaPlayerId = imusicPlayer?.getMediaPlayerId()
        agora?.updateChannelMediaOptions(option)

        imusicPlayer?.start(
            position?.toLong() ?: 0L
        )
    }


    //获取频谱补偿
    private fun getScoreCompensationOffset(luaFunc: Int) {
        LuaLink.onLuaResponse(
            luaFunc,
            0,
            ReturnData.returnSuccessJson(agora?.getScoreCompensationOffset())
        )
    }

    //设置频谱补偿
    private fun setScoreCompensationOffset(map: Map<String, Any>) {
        // Read as Number, so both Integer and Double values are accepted; 3 and 3.0 both become
        // 3.0f.
        val offset: Float = (map["offset"] as Number).toFloat()
        agora?.setScoreCompensationOffset(offset)
    }


    //调节录音信号音量
    private fun adjustRecordingSignalVolume(map: Map<String, Any>) {
        val volume: Double = map["v"] as Double
        agora?.adjustRecordingSignalVolume(volume.toInt())
    }

    //获取当前的连接状态
    private fun getConnectionState(luaFunc: Int) {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(agora?.getConnectionState()))
    }

    // 声网，开始频道媒体中继
    private fun startChannelMediaRelay(map: Map<String, Any>) {
        val currentCName: String = map["currentCName"] as String
        val destCName: String = map["destCName"] as String
        val currentToken: String = map["currentToken"] as String
        val destToken: String = map["destToken"] as String
        // The uid is the only numeric value here and is truncated to Int; the names and tokens
        // must be Strings.
        val currentUid: Double = map["currentUid"] as Double

        agora?.startChannelMediaRelay(
            currentCName,
            destCName,
            currentToken,
            destToken,
            currentUid.toInt()
        )
    }

    // 声网，更新频道媒体中继
    private fun updateChannelMediaRelay(map: Map<String, Any>) {
        val currentCName: String = map["currentCName"] as String
        val destCName: String = map["destCName"] as String
        val currentToken: String = map["currentToken"] as String
        val destToken: String = map["destToken"] as String
        // Takes the same five arguments as startChannelMediaRelay, read the same way.
        val currentUid: Double = map["currentUid"] as Double

        agora?.updateChannelMediaRelay(
            currentCName,
            destCName,
            currentToken,
            destToken,
            currentUid.toInt()
        )
    }

    // 声网，停止频道媒体中继
    private fun stopChannelMediaRelay() {
        agora?.stopChannelMediaRelay()
    }


    // 发送自定义 Stream Message 给频道内的所有用户
    private fun createDataStream(map: Map<String, Any>) {
        // Both flags may be missing; a null value defaults to true before the call. The data
        // String is required.
        val syncWithAudio: Boolean? = map["syncWithAudio"] as Boolean?
        val ordered: Boolean? = map["ordered"] as Boolean?
        val data: String = map["data"] as String

        agora?.createDataStream(
            syncWithAudio = syncWithAudio ?: true,
            ordered = ordered ?: true,
            data = data
        )
    }

    private fun getScoreLevel(luaFunc: Int) {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(agora?.getScoreLevel()))
    }

    // 设置等级
    private fun setScoreLevel(map: Map<String, Any>) {
        // Read as Number, so an Integer or a Double level both become a Float.
        val level: Float = (map["level"] as Number).toFloat()
        agora?.setScoreLevel(level = level)
    }

    private fun getScorePerSentence(luaFunc: Int) {
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(agora?.getScorePerSentence()))
    }

    //设置每句评分
    private fun setScorePerSentence(map: Map<String, Any>) {
        // The key is "PerSentence" with a capital P; the value is read as Number and cut to Int.
        val perSentence: Int = (map["PerSentence"] as Number).toInt()

        agora?.setScorePerSentence(perSentence = perSentence)
    }

    //设置每个音的最低分
    private fun setminimumScorePerTone(map: Map<String, Any>) {
        // Only a Double is accepted here, and it is narrowed to Float.
        val minimumScore: Double = map["minimumScore"] as Double

        agora?.setminimumScorePerTone(minimumScore = minimumScore.toFloat())
    }

    private fun setmInitialScore(map: Map<String, Any>) {
        // The Double from "pitchInitialScore" is narrowed to Float.
        val pitchInitialScore: Double = map["pitchInitialScore"] as Double
        agora?.setmInitialScore(pitchInitialScore = pitchInitialScore.toFloat())
    }

    private fun close() {
        agora?.close()
    }

    private fun reset() {
        agora?.reset()
    }

    // 同房间里更新时间
    private fun updateTime(map: Map<String, Any>) {
        // The time is cut to Long, so fractional milliseconds are dropped.
        val time: Double = map["time"] as Double

        agora?.updateTime(time = time.toLong())
    }


    // -----------------------录音

    // 开始录音，带 luaFunc 时回调结果
    private fun startRecord(map: Map<String, Any>, luaFunc: Int? = null) {
        // startRecord has two paths. CAgora records when it exists and get_role() returns 1.
        // Otherwise the local AudioRecorder records, and that path never replies to Lua.
        val fileName: String = map["fileName"] as String
        if (luaFunc != null) {
            Log.i(TAG, "370  Record")
        }

        // 声网录音
        if (agora != null && agora?.get_role() == 1) {
            // The name is turned into an absolute .wav path; the same path is later returned by
            // get_mFilePath for continue and stop.
            val file = FileUtil.getWavFileAbsolutePath(fileName)
            // The start callback is registered only when a Lua callback id is given, so the
            // no-reply overload registers nothing.
            if (luaFunc != null) {
                agora?.call()
                    ?.setCallback_onStartRecord { success ->
                        if (success == 0) {
                            Log.i(TAG, "startRecord startRecord success")
                            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
                        } else {
                            Log.i(TAG, "startRecord startRecord fail")
                            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "startRecord失败 $success", ""))
                        }
                    }
            }
            // Starts recording with mode 1. continueRecord uses mode 2 with the same CAgora path.
            agora?.startRecord(file, 1)
            if (luaFunc != null) {
                Log.i(TAG, "376  Record")
            }
            // Returning here keeps the local recorder from also starting.
            return
        }

        // 默认录音
        if (audioRecorder == null) {
            // The local recorder is created once and reused. createDefaultAudio must run before
            // startRecord so the recorder has its target file.
            audioRecorder = AudioRecorder()
        }
        audioRecorder
            ?.createDefaultAudio(fileName)

        audioRecorder?.startRecord()
    }

    // 继续录音
    private fun continueRecord(luaFunc: Int? = null) {
        // 声网
        if (agora != null && agora?.get_role() == 1) {
            // Uses the path CAgora stored when recording started rather than building a new name.
            val file = agora?.get_mFilePath()
            if (luaFunc != null) {
                // Replies only for the callback overload; a result of 0 is success and anything
                // else is code -1.
                agora?.call()
                    ?.setCallback_onContinueRecord { success ->
                        if (success == 0) {
                            Log.i(TAG, "continueRecord continueRecord success")
                            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
                        } else {
                            Log.i(TAG, "continueRecord continueRecord fail")
                            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "continueRecord失败 $success", success))
                        }
                    }
            }
            // On the local path below, continuing reuses startRecord on the existing recorder; if
            // none was created, nothing happens.
            agora?.startRecord(file, 2)

            return
        }

        // 默认
        audioRecorder?.startRecord()
    }

    // 停止录音
    private fun stopRecord(luaFunc: Int) {
        // 声网录音
        if (agora != null && agora?.get_role() == 1) {
            // The path is read before stopping because the callback sends this path to Lua.
            val file = agora?.get_mFilePath()
            // Success needs both a 0 result and a non-null path. The reply then carries the file
            // path rather than the code, and a failure still returns the path as extra data.
            agora?.call()
                ?.setCallback_onStopRecord { success ->
                    if (success == 0 && file != null) {
                        Log.i(TAG, "stopRecord stopRecord success")

                        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(file))
                    } else {
                        Log.i(TAG, "stopRecord stopRecord fail")
                        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "stopAgoraRecord失败 $success", file))
                    }
                }
            // Stops with mode 1 and then calls cancelRecord.
            agora?.stopRecord(1)
            agora?.cancelRecord()

            return
        }

        // 默认
        val completion = onRecordCompletion(luaFunc)
        audioRecorder?.apply {
            onCompletion = completion
        }
        audioRecorder?.stopRecord()
    }

    // 暂停录音
    private fun pauseRecord(luaFunc: Int? = null) {
        // 声网录音
        if (agora != null && agora?.get_role() == 1) {
            if (luaFunc != null) {
                // Pausing on CAgora is done by stopRecord with recordingPosition 3. The reply
                // follows the same 0-is-success rule as the other record callbacks.
                agora?.call()?.setCallback_onPauseRecord { success ->
                    if (success == 0) {
                        Log.i(TAG, "pauseRecord pauseRecord success")
                        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
                    } else {
                        Log.i(TAG, "pauseRecord pauseRecord fail")
                        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "pauseRecord失败 $success", success))
                    }
                }
            }

            agora?.stopRecord(recordingPosition = 3)
            return
        }

        // The local recorder pauses itself; with no recorder this does nothing.
        audioRecorder?.pauseRecord()
    }

    // 取消录音
    private fun cancelRecord(luaFunc: Int? = null) {
        if (luaFunc != null) {
            Log.i(TAG, "406  Record")
        }
        // 声网录音
        if (agora != null && agora?.get_role() == 1) {
            if (luaFunc != null) {
                // The cancel callback is registered only for the callback overload; 0 means
                // success.
                agora?.call()?.setCallback_onCancelRecord { success ->
                    if (success == 0) {
                        Log.i(TAG, "cancelRecord cancelRecord success")
                        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
                    } else {
                        Log.i(TAG, "cancelRecord cancelRecord fail")
                        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "cancelRecord失败 $success", success))
                    }
                }
            }
            // Cancelling calls stopRecord with mode 2, then cancelRecord. stopRecord uses mode 1
            // for the same pair of calls.
            agora?.stopRecord(2)
            agora?.cancelRecord()

            if (luaFunc != null) {
                Log.i(TAG, "410  Record")
            }
            return
        }

        // On the local path the recorder is cancelled and no reply is sent, even for the callback
        // overload.
        audioRecorder?.cancel()

        if (luaFunc != null) {
            Log.i(TAG, "417  Record")
        }
    }


    // -------------------- 音乐播放

    // 开始播放音乐
    private fun musicStart(map: Map<String, Any>, luaFunc: Int) {
        val fileName: String = map["fileName"] as String

        // "pos" is optional; as? turns a missing or non-Double value into null, which then becomes
        // position 0.
        val position: Double? = map["pos"] as? Double

        // A single CAgoraMusicPlayer is created once and reused. The file is set before start so
        // start plays the new file.
        if (musicPlayer == null) {
            musicPlayer = CAgoraMusicPlayer()
        }
        musicPlayer?.setFile(fileName)
        // onMusicStart replies true once CAgoraMusicPlayer calls it. The position is cut to Int,
        // unlike the Long used by musicMediaPlayerStart.
        musicPlayer?.start(onMusicStart(luaFunc), position?.toInt() ?: 0)
    }

    // 暂停播放音乐
    private fun musicPause() {
        musicPlayer?.pause()
    }

    // 继续播放音乐
    private fun musicResume() {
        musicPlayer?.resume()
    }


    // 停止播放音乐
    private fun musicStop() {
        musicPlayer?.stop()
    }

    // 设置音乐播放的位置
    private fun musicSetPosition(map: Map<String, Any>) {
        val position: Double = map["position"] as Double
        // Position is cut to Int for CAgoraMusicPlayer.
        musicPlayer?.setposition(position.toInt())
    }

    // 获取音乐播放的位置
    private fun musicGetposition(luaFunc: Int) {
        // Replies with null inside a success reply if musicStart has never created the player.
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(musicPlayer?.getposition()))
    }

    // 音乐是否正在播放
    private fun musicIsPlaying(luaFunc: Int) {
        // Replies with null, not false, when no CAgoraMusicPlayer exists yet.
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(musicPlayer?.isPlaying()))
    }

    // 设置音乐音量
    private fun musicSetVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double
        musicPlayer?.setvolume(volume.toInt())
    }

    // 播放音乐的回调
    private fun onMusicStart(luaFunc: Int): () -> Unit {
        // The closure keeps luaFunc, so each start answers the Lua call that began it.
        return {
            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(true))
        }

    }


    // 播放系统音乐
    private fun startPlayAudio(map: Map<String, Any>) {
        val fileName: String = map["fileName"] as String
        // A missing cycle defaults to 1 play.
        val cycle: Double? = map["cycle"] as? Double
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer()
        }
        audioPlayer?.apply {
            // Plays through the audioPlayer field; no buffering listener is set by this method.
            audioPlayer?.play(fileName, cycle?.toInt() ?: 1)
        }
    }

    // 播放系统音乐并监听缓冲
    private fun startPlayAudioAndListener(map: Map<String, Any>, luaFunc: Int) {
        val fileName: String = map["fileName"] as String
        if (audioPlayer == null) {
            audioPlayer = AudioPlayer()
        }
        // The listener is set before play so early buffering events reach this luaFunc. It stays
        // attached for later startPlayAudio calls.
        audioPlayer?.onBufferingUpdate = onBufferingUpdate(luaFunc)
        audioPlayer?.play(fileName)
    }

    // 播放缓冲回调
    private fun onBufferingUpdate(luaFunc: Int): (Any?) -> Unit {
        // A value equal to 0 is reported as success; any other value, including null, is reported
        // as failure code -1 with the value attached.
        return { success ->
            if (success == 0) {
                LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
            } else {
                LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "播放失败",success))
            }
        }
    }

    // 录音完成回调
    private fun onRecordCompletion(luaFunc: Int): (Any?) -> Unit {
        // Any non-null completion value counts as success and is sent back as the result. Only
        // null gives the failure reply.
        return { success ->
            if (success != null) {
                LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
            } else {
                LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "播放失败",success))
            }
        }
    }


    // 声网，更新设置回调
    private fun onUpdateOptions(luaFunc: Int): (Any?) -> Unit {
        // A result of exactly 0 is success; other results are sent back as failure code -1.
        return { success ->
            if (success == 0) {
                LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(success))
            } else {
                LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "updateChannelMas失败",success))
            }
        }
    }

    // 注册监听
    private fun registListener(luaFunc: Int) {
        // Stores the handler that receives all pushed events. The listeners below read this field
        // each time an event fires, so a later registListener or removeListener changes the target
        // of events already wired up.
        luaFunHandler = luaFunc
        // 获取 角色改变通知
        this.agora?.call()?.setCallback_setrole { broadcaster ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // Each listener builds a new map whose "FunName" names the event for the Lua side and
            // serializes it with a new Gson. Listeners are attached only if CAgora exists, so
            // registListener must follow open.
            resultMap["FunName"] = "roleChanged"
            resultMap["result"] = broadcaster
            Log.d("声网----》》", resultMap.toString())
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 Token 过期通知
        this.agora?.call()?.setCallback_tokenexpired {
            // This event carries no data from the engine; result is always true.
            val resultMap: MutableMap<String, Any> = HashMap()
            resultMap["FunName"] = "tokenExpired"
            resultMap["result"] = true
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 音频效果播放已完成通知
        this.agora?.call()?.setCallback_audioEffectFinished { _ ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The engine argument is ignored and result is always true.
            resultMap["FunName"] = "audioEffectFinished"
            resultMap["result"] = true
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 当前音乐文件播放状态改变通知
        this.agora?.call()?.setCallback_onAudioMixingStateChanged { state, reason ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // State and reason are sent as Strings, not numbers.
            resultMap["FunName"] = "onAudioMixingStateChanged"
            resultMap["state"] = state.toString()
            resultMap["reason"] = reason.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 声浪通知
        this.agora?.call()?.setCallback_volumeindication { speaker, totalVolume ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // One message is sent per speaker object, with the total volume added to each.
            resultMap["FunName"] = "volumeIndication"
            resultMap["uid"] = speaker.uid
            resultMap["volume"] = speaker.volume
            resultMap["vad"] = speaker.vad
            resultMap["voicePitch"] = speaker.voicePitch
            resultMap["total_volume"] = totalVolume
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 消息通知
        this.agora?.call()?.setCallback_onStreamMessage { uid, streamId, data ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // uid and streamId become Strings, while the message data is put into the map as
            // received.
            resultMap["FunName"] = "onStreamMessage"
            resultMap["uid"] = uid.toString()
            resultMap["streamId"] = streamId.toString()
            resultMap["Message"] = data
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 消息错误通知
        this.agora?.call()?.setCallback_onStreamMessageError { uid, streamId, errorCode, missed, cached ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // Every numeric field, including missed and cached, is sent as a String.
            resultMap["FunName"] = "onStreamMessageError"
            resultMap["uid"] = uid.toString()
            resultMap["streamId"] = streamId.toString()
            resultMap["error"] = errorCode.toString()
            resultMap["missed"] = missed.toString()
            resultMap["cached"] = cached.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 频率通知
        this.agora?.call()?.setCallback_onLocalVoicePitch { pitchInHz ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The pitch is sent as a String under "pitchInHz".
            resultMap["FunName"] = "onLocalVoicePitchInHz"
            resultMap["pitchInHz"] = pitchInHz.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 分数通知
        this.agora?.call()?.setCallback_onPitchonScore { score, cumulativeScore, totalScore ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The per-note, cumulative and total scores are all sent as Strings.
            resultMap["FunName"] = "onPitchonScore"
            resultMap["score"] = score.toString()
            resultMap["cumulativeScore"] = cumulativeScore.toString()
            resultMap["totalScore"] = totalScore.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 声音通知
        this.agora?.call()?.setCallback_onOriginalPitch { pitch, totalCount ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // Sends the pitch and total count as Strings.
            resultMap["FunName"] = "onOriginalPitch"
            resultMap["pitch"] = pitch.toString()
            resultMap["totalCount"] = totalCount.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }


        // 获取 远端 加入通知
        this.agora?.call()?.setCallback_onUserJoined { uid, elapsed ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The elapsed value is sent under the key "reason", unconverted.
            resultMap["FunName"] = "onUserJoined"
            resultMap["uid"] = uid.toString()
            resultMap["reason"] = elapsed
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取 远端 掉线通知
        this.agora?.call()?.setCallback_onUserOffline { uid, reason ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The offline reason is sent raw, while uid is a String.
            resultMap["FunName"] = "onUserOffline"
            resultMap["uid"] = uid.toString()
            resultMap["reason"] = reason
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }


        // 获取中继通知
        this.agora?.call()?.setOnChannelMediaRelayStateChanged { state, code ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // state is a String and code is sent raw.
            resultMap["FunName"] = "onChannelMediaRelayStateChanged"
            resultMap["state"] = state.toString()
            resultMap["code"] = code
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 获取中继事件
        this.agora?.call()?.setOnChannelMediaRelayEvent { code ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The relay event code is sent as a String.
            resultMap["FunName"] = "onChannelMediaRelayEvent"
            resultMap["code"] = code.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 本地流状态通知
        this.agora?.call()?.setCallback_onLocalAudioStateChanged { state, error ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // The local audio state is sent under the key "code" and the error under "error", both
            // as Strings.
            resultMap["FunName"] = "onLocalAudioStateChanged"
            resultMap["code"] = state.toString()
            resultMap["error"] = error.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 回调连接状态变化
        this.agora?.call()?.setCallback_onConnectionStateChanged { state, reason ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // Same layout as onLocalAudioStateChanged: state under "code", reason as a String.
            resultMap["FunName"] = "onConnectionStateChanged"
            resultMap["code"] = state.toString()
            resultMap["reason"] = reason.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

        // 远端音频状态
        this.agora?.call()?.setCallback_onRemoteAudioStateChanged { uid, state, reason, elapsed ->
            val resultMap: MutableMap<String, Any> = HashMap()
            // All four values are sent as Strings.
            resultMap["FunName"] = "onRemoteAudioStateChanged"
            resultMap["uid"] = uid.toString()
            resultMap["state"] = state.toString()
            resultMap["reason"] = reason.toString()
            resultMap["elapsed"] = elapsed.toString()
            LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
        }

    }

    // 移除监听
    private fun removeListener() {
        // Only a positive handler is released, and the field is then reset to 0. Listeners that
        // stay attached still call invokeLua, now with 0.
        if (luaFunHandler > 0) {
            LuaLink.releaseLuaFunction(luaFunHandler)
            luaFunHandler = 0
        }
    }

    // --------- 在线合唱

    // K歌播放音乐
    private fun playSong(map: Map<String, Any>) {
        Log.d("AgoraBridge", "     playSong 887")
        // Song type and role are required Doubles, cut to Int for KTVSongConfiguration.
        val ktvSongType = map["ktvSongType"] as Double
        val ktvSingRole = map["ktvSingRole"] as Double
        val mainSingerUid: String = map["mainSingerUid"] as String
        val coSingerUid: String = map["coSingerUid"] as String

        // A missing "pos" starts at 0; a present one must be a Double and is cut to Long.
        val position: Long = if (map["pos"] == null) 0L else (map["pos"] as Double).toLong()


        // An empty uid String maps to 0 instead of failing toInt, so a solo song can leave
        // coSingerUid empty; non-empty non-numeric text still throws.
        val coSingerUidInt: Int = if (TextUtils.isEmpty(coSingerUid)) 0 else coSingerUid.toInt()
        val mainSingerUidInt: Int =
            if (TextUtils.isEmpty(mainSingerUid)) 0 else mainSingerUid.toInt()
        val configuration = KTVSongConfiguration(
            ktvSongType.toInt(),
            ktvSingRole.toInt(),
            mainSingerUidInt,
            coSingerUidInt
        )

        val rtcToken: String = map["rtcToken"] as String
        // The song code is read from key "fileName".
        val songCode: String = map["fileName"] as String


        // Creates the karaoke API on demand, but a new one is not initialized here;
        // initWithRtcEngine sets that up.
        if (iktvapi == null) {
            Log.d("AgoraBridge", "     898")
            iktvapi = KTVApiImpl()
        }

        // Passed by name as startTime, so playback begins at the position from "pos".
        iktvapi?.playSong(configuration, songCode, rtcToken, startTime = position)
        Log.d("AgoraBridge", "     902")
    }

    // K歌暂停播放音乐
    private fun pausePlay() {
        // Like resumePlay, this creates a new KTVApiImpl when none exists rather than skipping the
        // call.
        if (iktvapi == null) {
            Log.d("AgoraBridge", "iktvapi == null     974")
            iktvapi = KTVApiImpl()
        }

        iktvapi?.pausePlay()
    }

    // K歌继续播放音乐
    private fun resumePlay() {

        if (iktvapi == null) {
            Log.d("AgoraBridge", "iktvapi == null     967")
            iktvapi = KTVApiImpl()
        }

        iktvapi?.resumePlay()
    }

    // K歌停止播放音乐
    private fun stopSong() {
        iktvapi?.stopSong()
    }

    // K歌切换原唱
    private fun selectTrackMode(map: Map<String, Any>) {
        // Parsed the same way as setAudioDualMonoMode: a Double, Integer or numeric String is
        // accepted, and a missing key gives 0.
        val mode: Int = if (map["mode"] == null) 0 else map["mode"].toString().toDouble().toInt()
        iktvapi?.selectTrackMode(mode)
    }

    // K歌 播放刻度
    private fun seek(map: Map<String, Any>) {
        val time: Double = map["time"] as Double
        // The seek time is cut to Long before being passed by name.
        iktvapi?.seek(time = time.toLong())
    }

    // K歌 切换音轨
    private fun selectAudioTrack(map: Map<String, Any>) {
        val audioIndex: Double = map["audioIndex"] as Double
        // Goes through CAgora rather than the karaoke API, so it depends on open, not on
        // initWithRtcEngine.
        agora?.selectAudioTrack(index = audioIndex.toInt())
    }

    // 声网，调节本地播放的音频混音音量
    private fun adjustPlayoutVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double
        // This and the next two volume handlers go only to iktvapi and do nothing until a KTV call
        // has created it.
        iktvapi?.adjustPlayoutVolume(volume.toInt())
    }

    // 声网，调节远程用户的混频音量
    private fun adjustRemoteVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double
        iktvapi?.adjustRemoteVolume(volume.toInt())
    }

    // 声网，调节发布的人声音量
    private fun adjustPublishSignalVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double
        iktvapi?.adjustPublishSignalVolume(volume.toInt())
    }

    // K歌 麦克风静音设置
    private fun setMic(map: Map<String, Any>) {
        val mic: Double = map["isMute"] as Double
        // The volume is optional and defaults to 100 when absent.
        val volume: Int = if (map["volume"] == null) 100 else (map["volume"] as Double).toInt()

        // isMute is compared after truncation. 1.0 mutes with volume 0 and ignores the given
        // volume. Any other value, for example 0.0 with volume 70.0, unmutes at 70, or at 100 when
        // no volume was sent.
        if (mic.toInt() == 1) {
            iktvapi?.muteMic(true, volume = 0)
            Log.d(TAG, "parseFun: 637 $mic")
        } else {
            iktvapi?.muteMic(false, volume = volume)
            Log.d(TAG, "parseFun: 640 $mic$volume")
        }
        Log.d(TAG, "parseFun: 642 $mic")
    }

    // K歌 重置麦克风
    private fun resetMuteMic() {
        iktvapi?.resetMuteMic()
    }

    // K歌 加入合唱
    private fun joinChorus(map: Map<String, Any>) {
        val ktvSongType = map["ktvSongType"] as Double
        val ktvSingRole = map["ktvSingRole"] as Double
        val mainSingerUid: String = map["mainSingerUid"] as String
        val coSingerUid: String = map["coSingerUid"] as String

        // Unlike playSong, both uids are parsed directly, so an empty or non-numeric uid String
        // throws NumberFormatException here.
        val configuration = KTVSongConfiguration(
            ktvSongType.toInt(),
            ktvSingRole.toInt(),
            mainSingerUid.toInt(),
            coSingerUid.toInt()
        )

        val rtcToken: String = map["rtcToken"] as String
        val songCode: String = map["fileName"] as String

        if (iktvapi == null) {
            Log.d("AgoraBridge", "     898")
            iktvapi = KTVApiImpl()
        }

        // Unlike playSong, no start position is passed.
        iktvapi?.joinChorus(configuration, songCode, rtcToken)

    }

    // K歌 离开合唱
    private fun leaveChorus() {
        iktvapi?.leaveChorus()
    }

    // K歌 初始化
    private fun initWithRtcEngine(map: Map<String, Any>, luaFunc: Int) {
        // Sets up the karaoke API on an RtcEngine and replies with a flag. When the shared engine
        // already exists and no new data stream is needed, a new KTVApiImpl leaves the flag true.
        // A first call that must create the engine sets the flag true and then false, so Lua gets
        // the failure reply even though setup went ahead.
        val channelName: String = map["channelName"] as String
        val uid: String = map["uid"] as String

        if (iktvapi == null) {
            iktvapi = KTVApiImpl()
            oninitWithRtcEngine = true
        }


        // 声网引擎，没有则新建
        var rtcEngine: RtcEngine? = CAgoraEngine.shared.agora
        // The shared CAgoraEngine engine is reused when present. Otherwise an engine is created
        // with the application context, the configured App ID and a new CAgoraEngine as its event
        // handler.
        if (rtcEngine == null) {
            rtcEngine = RtcEngine
                .create(
                    MyApplication.getAppContext(),
                    Constants.agora_App_ID,
                    CAgoraEngine()
                )
            Log.d("AgoraBridge", "initWithRtcEngine 295  ")
            oninitWithRtcEngine = false

        }

        // 声网私有参数
        rtcEngine!!.setParameters("{\"rtc.ntp_delay_drop_threshold\":1000}")

        // The private parameter strings are sent one at a time, after the engine exists and before
        // the media player and the KTV setup.
        rtcEngine.setParameters("{\"rtc.video.enable_sync_render_ntp\": true}");

        rtcEngine.setParameters("{\"rtc.net.maxS2LDelay\": 800}")

        rtcEngine.setParameters("{\"rtc.enable_nasa2\": false}")

        // 声网音频配置
        rtcEngine.setAudioProfile(4, 3)

        // The data stream id from CAgora is reused when it has one; without a CAgora this is null
        // and a new stream is created below.
        var mStreamId: Int? = agora?.getmstreamId()
        // Each call creates a new media player for the karaoke API.
        val media = rtcEngine.createMediaPlayer()


        if (mStreamId == null) {
            // A new stream is created with both syncWithAudio and ordered off, unlike
            // createDataStream, which defaults both to true.
            val cfg = DataStreamConfig()
            cfg.syncWithAudio = false
            cfg.ordered = false
            mStreamId = rtcEngine.createDataStream(cfg);
            oninitWithRtcEngine = false
            Log.d("AgoraBridge", "createDataStream $mStreamId")
        }

        // The uid String is parsed to Int here, so a non-numeric uid throws before the handler is
        // registered.
        iktvapi?.initWithRtcEngine(
            rtcEngine,
            channelName,
            media,
            mStreamId,
            uid.toInt(),
            object : KTVApi.KTVApiEventHandler() {
                override fun onPlayerStateChanged(
                    controller: KTVApi,
                    state: MediaPlayerState,
                    error: MediaPlayerError,
                    isLocal: Boolean
                ) {
                    // Player state and error objects are put into the map as they are, so Gson
                    // decides their JSON form. The event is sent to whatever luaFunHandler holds
                    // when it fires.
                    val resultMap: MutableMap<String, Any> = HashMap()
                    resultMap["FunName"] = "onPlayerStateChanged"
                    resultMap["state"] = state
                    resultMap["error"] = error
                    resultMap["isLocal"] = isLocal
                    Log.d("onPlayerStateChanged----》》", resultMap.toString())
                    LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
                }

                override fun onPlayerPosition(position: Long) {
                    // Positions are pushed as Long values to the same Lua handler as the
                    // registListener events.
                    val resultMap: MutableMap<String, Any> = HashMap()
                    resultMap["FunName"] = "onPlayerPosition"
                    resultMap["position"] = position
                    Log.d("onPlayerPosition----》》", resultMap.toString())
                    LuaLink.invokeLua(luaFunHandler, 0, Gson().toJson(resultMap))
                }


            }
        );

        // The reply depends only on the flag, not on whether initWithRtcEngine on the API
        // succeeded.
        if (oninitWithRtcEngine) {
            Log.d("AgoraBridge", "initWithRtcEngine 272  ")
            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(oninitWithRtcEngine))
        } else {
            Log.d("AgoraBridge", "initWithRtcEngine 276  ")
            LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnFailJson(-1, "初始化失败", oninitWithRtcEngine))
        }
        Log.d("AgoraBridge", "initWithRtcEngine 346  ")
    }

    // K歌 释放资源
    private fun release() {
        // With no API yet, a new one is created only to be released, and the flag is cleared; the
        // field then keeps this released instance.
        if (iktvapi == null) {
            iktvapi = KTVApiImpl()
            oninitWithRtcEngine = false
        }
        iktvapi?.release()
    }

    // ------------ 音效
    // 播放音效
    private fun playSoundEffect(map: Map<String, Any>) {
        // The sound-effect player is created on first play; the other effect calls do nothing
        // before that.
        if (soundPlayer == null) {
            soundPlayer = SoundPlayer()
        }
        val fileName: String = map["fileName"] as String
        // A missing cycle plays once.
        val cycle: Double? = map["cycle"] as? Double

        soundPlayer?.play(fileName, cycle?.toInt() ?: 1)
    }

    //暂停音效
    private fun pauseSoundEffect(map: Map<String, Any>) {
        val fileName: String = map["fileName"] as String
        // Effects are addressed by the same fileName used to start them.
        soundPlayer?.pause(fileName)
    }

    //继续音效
    private fun resumeSoundEffect(map: Map<String, Any>) {
        val fileName: String = map["fileName"] as String
        soundPlayer?.resume(fileName)
    }

    //停止音效
    private fun stopSoundEffect(map: Map<String, Any>) {
        val fileName: String = map["fileName"] as String
        soundPlayer?.stop(fileName)
    }


    //停止所有音效
    private fun stopAllSoundEffect(map: Map<String, Any>) {
        soundPlayer?.stopAll()
    }


    //调节音效
    private fun setSoundEffectVolume(map: Map<String, Any>) {
        val fileName: String = map["fileName"] as String
        val volume: Double = map["volume"] as Double

        // Volume is narrowed from Double to Float for the named effect.
        soundPlayer?.setVolume(fileName, volume.toFloat())
    }


    //调节全部音效
    private fun setAllSoundEffectVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double

        // Applies one Float volume to every effect.
        soundPlayer?.setAllVolume(volume.toFloat())
    }

    //获取全部音效的音量
    private fun getAllSoundEffectVolume(luaFunc: Int) {
        // Replies with null inside a success reply if no effect has been played yet.
        LuaLink.onLuaResponse(luaFunc, 0, ReturnData.returnSuccessJson(soundPlayer?.getAllVolume()))
    }

    //继续音效
    private fun continuedSoundEffect(map: Map<String, Any>) {
        val fileName: String = map["fileName"] as String

        // Continues the named effect through SoundPlayer.continued, a separate call from
        // resumeSoundEffect.
        soundPlayer?.continued(fileName)
    }

    // 接受函数，带回调
    fun parseFun(map: Map<String, Any>, luaFunc: Int) {
        // funName is required. A name not listed below is ignored and the callback never gets a
        // reply. Names such as startRecord appear in both overloads, and this overload is the one
        // that registers reply callbacks.
        val funcName: String = map["funName"] as String

        Log.d(TAG, "parseFun: $funcName   $map $luaFunc")
        when (funcName) {
            //加入房间
            "joinChannel" -> joinChannel(map, luaFunc)
            // 初始化
            "initWithRtcEngine" -> initWithRtcEngine(map, luaFunc)
            // 开始录音
            "startRecord" -> startRecord(map, luaFunc)
            // 停止录音
            "stopRecord" -> stopRecord(luaFunc)
            // 暂停录音
            "pauseRecord" -> pauseRecord(luaFunc)
            // 取消录音
            "cancelRecord" -> cancelRecord(luaFunc)
            // 继续录音
            "continueRecord" -> continueRecord(luaFunc)
            // 音乐开始播放
            "musicStart" -> musicStart(map, luaFunc)
            // 是否正在播放
            "musicIsPlaying" -> musicIsPlaying(luaFunc)
            // 获取播放位置
            "musicGetposition" -> musicGetposition(luaFunc)
            // 获取每句评分
            "getScorePerSentence" -> getScorePerSentence(luaFunc)
            // 获取等级
            "getScoreLevel" -> getScoreLevel(luaFunc)
            // 获取连接状态
            "getConnectionState" -> getConnectionState(luaFunc)
            // 是否在房间里
            "isInChannel" -> isInChannel(luaFunc)
            // 离开房间
            "leaveChannel" -> leaveChannel(luaFunc)
            // 移除监听
            "removeListener" -> removeListener()
            // 注册监听
            "registListener" -> registListener(luaFunc)
            // 更新频道媒体设置
            "updateChannelMediaOptions" -> updateChannelMediaOptions(map, luaFunc)
            // 获取频谱补偿
            "getScoreCompensationOffset" -> getScoreCompensationOffset(luaFunc)
            // 获取全部音效的音量
            "getAllSoundEffectVolume" -> getAllSoundEffectVolume(luaFunc)
            // 播放器有歌词
            "hasLrc" -> hasLrc(luaFunc)
            // 播放进度
            "musicMediaPlayerGetposition" -> musicMediaPlayerGetposition(luaFunc)

            "musicMediaPlayerStart" -> musicMediaPlayerStart(map, luaFunc)
            // 播放系统音乐并监听缓冲
            "startPlayAudioAndListener" -> startPlayAudioAndListener(map, luaFunc)
        }
    }

    // ------------- 无返回值

    // 接受函数，不带回调
    fun parseFun(map: Map<String, Any>) {
        val funcName: String = map["funName"] as String
        // updateTime and createDataStream are not logged at all; other calls log the map without
        // any key that contains "token" in any case.
        if (!TextUtils.equals(funcName, "updateTime") && !TextUtils.equals(
                funcName,
                "createDataStream"
            )
        ) {
            // 日志中不输出 token
            Log.d(TAG, "parseFun: $funcName     ${map.filterKeys { !it.contains("token", ignoreCase = true) }}")
        }

        // Names not listed are ignored. Record and music calls here pass no luaFunc, so they send
        // no replies.
        when (funcName) {
            //创建实例
            "open" -> open(map)
            // 发送自定义 Stream Message 给频道内的所有用户
            "createDataStream" -> createDataStream(map)
            // 耳返音量
            "setInEarMonitoringVolume" -> setInEarMonitoringVolume(map)
            // 自己发出声音
            "enableLocalAudio" -> enableLocalAudio(map)
            // 是否静音自己的录音设备音量
            "muteLocalAudio" -> muteLocalAudio(map)
            // 是否静音自己的麦克风发声
            "muteLocalAudioStream" -> muteLocalAudioStream(map)
            // 是否麦克风发声
            "enableAudio" -> enableAudio(map)

            // 启用音量提示
            "enableVolumeindication" -> enableVolumeindication(map)
            // 是否静音远程音频流
            "muteRemoteAudioAt" -> muteRemoteAudioAt(map)
            // 是否静音远程全部音频流
            "muteRemoteAudioAll" -> muteRemoteAudioAll(map)
            // 开启耳返
            "earMonitoring" -> earMonitoring(map)

            // 设置扬声器
            "enableSpeaker" -> enableSpeaker(map)
            // 重置加载歌词状态
            "resetPitch" -> resetPitch()
            // 开启本地人声音调回调
            "enable_LocalVoicePitchCallback" -> enable_LocalVoicePitchCallback(map)

            // 设置每个音的最低分
            "setminimumScorePerTone" -> setminimumScorePerTone(map)
            // 设置初始分数
            "setmInitialScore" -> setmInitialScore(map)
            // 录音是否使用音调
            "setUseLocalVoicePitchInHz" -> setUseLocalVoicePitchInHz(map)
            // 开始录音
            "startRecord" -> startRecord(map)
            // 暂停录音
            "pauseRecord" -> pauseRecord()
            // 取消录音
            "cancelRecord" -> cancelRecord()
            // 继续录音
            "continueRecord" -> continueRecord()
            // 更新时间
            "updateTime" -> updateTime(map)

            // 音乐暂停
            "musicPause" -> musicPause()
            // 音乐继续播放
            "musicResume" -> musicResume()
            // 音乐停止
            "musicStop" -> musicStop()
            // 设置音乐播放的位置
            "musicSetPosition" -> musicSetPosition(map)
            // 设置音乐音量
            "musicSetVolume" -> musicSetVolume(map)
            // 设置每句评分
            "setScorePerSentence" -> setScorePerSentence(map)
            // 等级
            "setScoreLevel" -> setScoreLevel(map)
            // 销毁
            "close" -> close()
            // 重置
            "reset" -> reset()
            // K歌的播放音乐
            "playSong" -> playSong(map)
            // K歌的暂停播放音乐
            "pausePlay" -> pausePlay()
            // K歌的继续播放音乐
            "resumePlay" -> resumePlay()
            // K歌的停止播放音乐
            "stopSong" -> stopSong()
            // K歌切换原唱
            "selectTrackMode" -> selectTrackMode(map)
            // K歌 播放刻度
            "seek" -> seek(map)
            // K歌 切换音轨
            "selectAudioTrack" -> selectAudioTrack(map)
            // K歌 麦克风静音设置
            "setMic" -> setMic(map)
            // K歌 重置麦克风
            "resetMuteMic" -> resetMuteMic()
            // 设置音效处理预设
            "setAudioEffectPreset" -> setAudioEffectPreset(map)
            // 设置音效处理预设，高级
            "setAudioEffectParameters" -> setAudioEffectParameters(map)
            // 设置变声预设
            "setVoiceConversionPreset" -> setVoiceConversionPreset(map)
            // 设置角色
            "setRole" -> setRole(map)
            // 调节本地播放的音频混音音量
            "adjustPlayoutVolume" -> adjustPlayoutVolume(map)
            // 调节远程播放的音频混音音量
            "adjustRemoteVolume" -> adjustRemoteVolume(map)
            // 调节发布的人声音量
            "adjustPublishSignalVolume" -> adjustPublishSignalVolume(map)
            // 调节录音信号音量
            "adjustRecordingSignalVolume" -> adjustRecordingSignalVolume(map)

            // 设置频谱补偿
            "setScoreCompensationOffset" -> setScoreCompensationOffset(map)
            // 设置左右声道状态
            "setAudioDualMonoMode" -> setAudioDualMonoMode(map)
            // 设置合唱时音频流的声道模式
            "setAudioMixingDualMonoMode" -> setAudioMixingDualMonoMode(map)

            // 停止全部音效
            "stopAllSoundEffect" -> stopAllSoundEffect(map)
            // 停止音效
            "stopSoundEffect" -> stopSoundEffect(map)
            // 设置音效的音量
            "setSoundEffectVolume" -> setSoundEffectVolume(map)
            // 设置全部音效的音量
            "setAllSoundEffectVolume" -> setAllSoundEffectVolume(map)
            // 继续音效
            "continuedSoundEffect" -> continuedSoundEffect(map)

            // 继续音效
            "resumeSoundEffect" -> resumeSoundEffect(map)
            // 暂停音效
            "pauseSoundEffect" -> pauseSoundEffect(map)
            // 播放音效
            "playSoundEffect" -> playSoundEffect(map)

            // 设置人声美化预设
            "setVoiceBeautifierPreset" -> setVoiceBeautifierPreset(map)
            // 设置人声美化参数
            "setVoiceBeautifierParameters" -> setVoiceBeautifierParameters(map)
            // 创建频道媒体中继
            "startChannelMediaRelay" -> startChannelMediaRelay(map)
            // 更新频道媒体中继
            "updateChannelMediaRelay" -> updateChannelMediaRelay(map)
            // 停止频道媒体中继
            "stopChannelMediaRelay" -> stopChannelMediaRelay()
            // K歌 加入合唱
            "joinChorus" -> joinChorus(map)
            // 离开合唱
            "leaveChorus" -> leaveChorus()
            // 释放资源
            "release" -> release()
            // 传入token
            "setToken" -> setToken(map)
            // 从网络加载歌词
            "loadLrcFromUrl" -> loadLrcFromUrl(map)
            // 音频左右声道状态
            "setAudioMediaPlayerDualMonoMode" -> setAudioMediaPlayerDualMonoMode(map)
            // 音乐播放器调节播放音量(0-100)
            "musicMediaPlayerSetVolume" -> musicMediaPlayerSetVolume(map)
            // 停止播放
            "musicMediaPlayerStop" -> musicMediaPlayerStop()
            // 设置播放器播放时间
            "musicMediaPlayerSetPosition" -> musicMediaPlayerSetPosition(map)
            // 设置播放歌曲的音调
            "setAudioMediaPlayerPitch" -> setAudioMediaPlayerPitch(map)
            // 设置播放器静音
            "setAudioMediaPlayerMute" -> setAudioMediaPlayerSetMute(map)
            // 设置播放歌曲的次数
            "setAudioMediaPlayerLoopCount" -> setAudioMediaPlayerLoopCount(map)
            // 播放路线
            "selectAudioMediaPlayerTrack" -> selectAudioMediaPlayerTrack(map)

            "musicMediaPlayerPause" -> musicMediaPlayerPause()
            "musicMediaPlayerResume" -> musicMediaPlayerResume()
            "setParameters" -> setParameters(map)
            // 角色设置
            "setRoleNew" -> setRoleNew(map)
            // 音频质量和场景配置
            "setAudioProfile" -> setAudioProfile(map)
            "continuePlayAudio" -> continuePlayAudio()
            "resumePlayAudio" -> resumePlayAudio()

            "stopPlayAudio" -> stopPlayAudio()
            "pausePlayAudio" -> pausePlayAudio()
            "startPlayAudio" -> startPlayAudio(map)

            "setPlayAudioVolume" -> setPlayAudioVolume(map)
        }
    }

    // 设置播放系统音乐音量
    private fun setPlayAudioVolume(map: Map<String, Any>) {
        val volume: Double = map["volume"] as Double
        // Works only after startPlayAudio or startPlayAudioAndListener created the player; the
        // volume is narrowed to Float.
        audioPlayer?.setAudioVolume(volume.toFloat())
    }

    // 停止播放系统音乐
    private fun stopPlayAudio() {
        audioPlayer?.stop()
    }

    // 暂停播放系统音乐
    private fun pausePlayAudio() {
        audioPlayer?.pause()
    }

    // 重新播放系统音乐
    private fun resumePlayAudio() {
        // resumePlayAudio calls AudioPlayer.resume, while continuePlayAudio below calls start;
        // both do nothing without a player.
        audioPlayer?.resume()
    }

    // 重新播放系统音乐
    private fun continuePlayAudio() {
        audioPlayer?.start()
    }
}
