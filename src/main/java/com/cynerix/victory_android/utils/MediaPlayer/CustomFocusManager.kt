/*
 * Ties one AudioPlayer to system audio focus on the music stream. The player asks for focus before
 * it starts and gives it up when it pauses, stops or is released, and the system reports changes
 * back through onAudioFocusChange, which acts on that same player. A transient loss pauses the
 * engine directly and sets a flag. The next gain reads that flag to decide whether to call resume.
 */
package com.cynerix.victory_android.utils.MediaPlayer

import android.content.Context
import android.media.AudioManager

class CustomFocusManager : AudioManager.OnAudioFocusChangeListener {
    private var isPausedByFocusLossTransient = false
    private var audioManager: AudioManager? = null
    private val player: AudioPlayer

    constructor(context: Context, player: AudioPlayer) {
        // If the lookup gives no AudioManager, audioManager stays null, so every request reports
        // failure and AudioPlayer.start never plays.
        audioManager = (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
        this.player = player
    }
    /**
     * 请求音频焦点
     * @return 是否获得焦点
     */
    fun requestAudioFocus(): Boolean {
        val result: Int = audioManager?.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }


    /**
     * 放弃音频焦点
     */
    fun abandonAudioFocus() {
        audioManager?.abandonAudioFocus(this)
    }


    /**
     * All actions are sent to the player that made the request.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (isPausedByFocusLossTransient) {
                    player.resume()
                }
                // The player's own volume comes back after ducking.
                player.getPlayer()?.setVolume(player.volume, player.volume)
                isPausedByFocusLossTransient = false
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                player.getPlayer()?.setVolume(0.5f, 0.5f)
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Paused without giving up focus, so the gain that follows resumes it.
                if (player.isPlaying()) player.getPlayer()?.pause()
                isPausedByFocusLossTransient = true
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                // player.pause gives up focus only when the engine is STARTED; the call below
                // gives it up in every case.
                player.pause()
                abandonAudioFocus()
            }
        }
    }



}
