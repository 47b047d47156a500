package io.agora.scene.ktv.live

import io.agora.mediaplayer.Constants.MediaPlayerError
import io.agora.mediaplayer.Constants.MediaPlayerState
import io.agora.mediaplayer.IMediaPlayer
import io.agora.mediaplayer.IMediaPlayerObserver
import io.agora.rtc2.RtcEngine

/**
 * Stand-in for Agora KTV scene API io.agora.scene.ktv.live.KTVApiImpl (not served): a KTV controller
 * that plays the song (songCode: a local path or http(s) address) on the media player given to
 * initWithRtcEngine, starting it once it is open, and hands the player's states and positions to the
 * event handler (isLocal true). Joining the chorus plays the same song from the start; leaving it
 * stops the song. The mic calls go to the engine. Before initWithRtcEngine, or after release, the
 * song calls do nothing. Tokens are kept, not checked.
 */
class KTVApiImpl : KTVApi {
    private var engine: RtcEngine? = null
    private var channelName: String? = null
    private var mediaPlayer: IMediaPlayer? = null
    private var streamId = 0
    private var localUid: Int? = null
    private var eventHandler: KTVApi.KTVApiEventHandler? = null
    private var songConfiguration: KTVSongConfiguration? = null
    private var songCode: String? = null
    private var rtcToken: String? = null
    private var inChorus = false
    private var remoteVolume = 100

    private val playerObserver = object : IMediaPlayerObserver {
        override fun onPlayerStateChanged(state: MediaPlayerState, error: MediaPlayerError) {
            if (state == MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED) {
                mediaPlayer?.play()
            }
            eventHandler?.onPlayerStateChanged(this@KTVApiImpl, state, error, true)
        }

        override fun onPositionChanged(positionMs: Long) {
            eventHandler?.onPlayerPosition(positionMs)
        }
    }

    fun initWithRtcEngine(
        engine: RtcEngine,
        channelName: String,
        mediaPlayer: IMediaPlayer,
        streamId: Int,
        localUid: Int?,
        ktvApiEventHandler: KTVApi.KTVApiEventHandler
    ) {
        this.mediaPlayer?.unregisterPlayerObserver(playerObserver)
        this.engine = engine
        this.channelName = channelName
        this.mediaPlayer = mediaPlayer
        this.streamId = streamId
        this.localUid = localUid
        this.eventHandler = ktvApiEventHandler
        mediaPlayer.registerPlayerObserver(playerObserver)
    }

    fun playSong(configuration: KTVSongConfiguration, songCode: String, token: String, startTime: Long) {
        songConfiguration = configuration
        this.songCode = songCode
        rtcToken = token
        mediaPlayer?.open(songCode, startTime)
    }

    fun pausePlay() {
        mediaPlayer?.pause()
    }

    fun resumePlay() {
        mediaPlayer?.resume()
    }

    fun stopSong() {
        songCode = null
        mediaPlayer?.stop()
    }

    /** Which of the song's tracks plays, e.g. the original singing or the accompaniment. */
    fun selectTrackMode(mode: Int) {
        mediaPlayer?.selectAudioTrack(mode)
    }

    fun seek(time: Long) {
        mediaPlayer?.seek(time)
    }

    fun adjustPlayoutVolume(volume: Int) {
        mediaPlayer?.adjustPlayoutVolume(volume)
    }

    /** The other singer's volume; the stand-in engine carries no remote audio, so it is only kept. */
    fun adjustRemoteVolume(volume: Int) {
        remoteVolume = volume
    }

    fun adjustPublishSignalVolume(volume: Int) {
        mediaPlayer?.adjustPublishSignalVolume(volume)
    }

    fun muteMic(isMute: Boolean, volume: Int) {
        engine?.muteLocalAudioStream(isMute)
        engine?.adjustRecordingSignalVolume(volume)
    }

    fun resetMuteMic() {
        muteMic(false, volume = 100)
    }

    fun setAudioDualMonoMode(mode: Int) {
        mediaPlayer?.setAudioDualMonoMode(mode)
    }

    fun joinChorus(configuration: KTVSongConfiguration, songCode: String, token: String) {
        inChorus = true
        playSong(configuration, songCode, token, startTime = 0)
    }

    fun leaveChorus() {
        if (inChorus) {
            inChorus = false
            stopSong()
        }
    }

    fun release() {
        mediaPlayer?.stop()
        mediaPlayer?.unregisterPlayerObserver(playerObserver)
        mediaPlayer = null
        engine = null
        eventHandler = null
        songConfiguration = null
        songCode = null
        inChorus = false
    }
}
