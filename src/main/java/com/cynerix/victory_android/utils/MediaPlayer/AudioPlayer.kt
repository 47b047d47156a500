package com.cynerix.victory_android.utils.MediaPlayer

import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import com.cynerix.victory_android.appliation.MyApplication
import java.io.IOException

/**
 * One player owns a single CustomMediaPlayer and registers itself for completion, prepare,
 * buffering and error callbacks. The shared instance comes from getInstance, and SoundPlayer also
 * builds its own instances with the constructor. Focus changes act on the player that asked.
 */
class AudioPlayer : MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnErrorListener {
    // ------------------------单例部分
    companion object{

    @Synchronized
    fun getInstance(): AudioPlayer {
        if (audioPlayerInstance == null) {
            audioPlayerInstance = AudioPlayer()
        }
        return audioPlayerInstance!!
    }

        private var audioPlayerInstance: AudioPlayer? = null
    }
    //自定义回调
    var onBufferingUpdate :((Int)->Unit)? = null
    var onCompletion :(()->Unit)? = null

    private var mMediaPlayer: CustomMediaPlayer? = null // 真正的mediaplayer功能实现

    private var isPlaying = false //外部是否调用了播放方法(when  start() in fact)

    private var fileName =""//本地或网络的音频文件

    private var cycle = 1
    private var mFocusManager: CustomFocusManager? = null
    private val TAG = "AudioPlayer"
    var volume = 1f



    fun setPlaying(isPlaying:Boolean){
        this.isPlaying = isPlaying
    }

    //返回播放状态
    fun isPlaying(): Boolean {
        return mMediaPlayer?.isPlaying ?: false
    }

    //返回播放器状态
    private fun getPlayerStatus(): CustomMediaPlayer.MediaStatus {
        return mMediaPlayer?.getState() ?: CustomMediaPlayer.MediaStatus.STOPPED
    }

    //返回播放引擎
    fun getPlayer() : CustomMediaPlayer? {
        return mMediaPlayer
    }



    init {
        mMediaPlayer = newMediaPlayer()//真正播放音乐的mediaplayer 实例
        mFocusManager = CustomFocusManager(MyApplication.appContext, this)
    }

    // A music-stream player that reports to this AudioPlayer.
    private fun newMediaPlayer() = CustomMediaPlayer().apply {
        setAudioStreamType(AudioManager.STREAM_MUSIC)
        setOnCompletionListener(this@AudioPlayer)
        setOnPreparedListener(this@AudioPlayer)
        setOnBufferingUpdateListener(this@AudioPlayer)
        setOnErrorListener(this@AudioPlayer)
    }

    /*
 * 播放音频
 */
    fun play(dataSource:String ,cycle: Int){
        play(dataSource)
        this.cycle = cycle
    }
    /*
 * 播放音频
 */
    fun play(dataSource:String){
        // A plain play plays once, whatever cycle an earlier play left.
        cycle = 1
        fileName = dataSource
        // A player released after an error or by release() is replaced before it plays again.
        if (mMediaPlayer == null) mMediaPlayer = newMediaPlayer()
        // reset has to come before setDataSource, because MediaPlayer accepts a data source only
        // in the idle state.
        mMediaPlayer?.reset()
        try {
            mMediaPlayer?.setDataSource(dataSource)
            // prepareAsync returns at once. Playback begins in onPrepared, so start should not be
            // called right after play.
            mMediaPlayer?.prepareAsync()
            mMediaPlayer?.setVolume(volume,volume)
        }catch (e:IOException){
            e.printStackTrace()
            Log.e(TAG,"该资源无法播放---- $dataSource")
        }
    }


    /**
     * 播放
     * 一般外部跳过播放方法间接调用start方法 ,其实是播放
     */
    fun start() {
        if (mFocusManager == null) return
        // Playback starts only when focus is granted.
        if (mFocusManager?.requestAudioFocus() != true) return
        mMediaPlayer?.start()
    }


    /**
     * 暂停播放
     */
    fun pause() {
        // Focus is given up only when a pause actually happens. Pausing while the player is not
        // started does nothing.
        if (getPlayerStatus() === CustomMediaPlayer.MediaStatus.STARTED) {
            mMediaPlayer?.pause()
            mFocusManager?.abandonAudioFocus()
        }
    }

    /**
     * 恢复播放
     */
    fun resume() {
        if (getPlayerStatus() === CustomMediaPlayer.MediaStatus.PAUSED) {
            // Resuming re-prepares fileName from the beginning instead of calling start, so
            // playback does not continue from the paused position; the cycle left is kept.
            play(fileName, cycle)
        }
    }
    /**
     * 停止播放音频
     */
    fun stop() {
        // Stop is applied only in these states, since MediaPlayer.stop is not valid from idle or
        // error.
        if (getPlayerStatus() === CustomMediaPlayer.MediaStatus.STARTED
            || getPlayerStatus() === CustomMediaPlayer.MediaStatus.PAUSED
            || getPlayerStatus() === CustomMediaPlayer.MediaStatus.COMPLETED
        ) {
            mMediaPlayer?.stop()
            mFocusManager?.abandonAudioFocus()
        }
    }

    /**
     * 销毁播放器，释放资源
     */
    fun release() {
        if (mMediaPlayer == null) return
        mMediaPlayer?.release()
        mMediaPlayer = null
        fileName = ""
        mFocusManager?.abandonAudioFocus()
    }


    /**
     * 设置音量大小
     */
    fun setAudioVolume(volume: Float) {
        this.volume = volume
        mMediaPlayer?.setVolume(volume, volume)
    }


    /*
      * 播放完毕
      */
    override fun onCompletion(mp: MediaPlayer?) {
        // cycle counts the total plays, not the repeats. With cycle 3 the sound plays three times,
        // and with 0 or 1 it plays once. onCompletion is invoked after every pass, including the
        // passes that restart.
        if (--cycle > 0) {
            start()
        }
        onCompletion?.invoke()
    }

    /*
     *准备好播放
     */
    override fun onPrepared(mp: MediaPlayer?) {
        start()
    }


    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        onBufferingUpdate?.invoke(percent)
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean //包装音频对象播放失败或播放错误，
    {
        // After release, the next play makes a new player; fileName is cleared. Returning false
        // lets MediaPlayer also call onCompletion.
        release() //释放资源
        return false
    }

}
