/*
 * Keeps a growing pool of AudioPlayer instances so that several sounds can play at once. Each file
 * name maps to the player that last took that file, so per-file controls reach it. play reuses the
 * first pooled player that is not playing, or creates one; players are only ever added.
 */
package com.cynerix.victory_android.utils.MediaPlayer

import java.util.ArrayList
import java.util.HashMap

class SoundPlayer{

    var soundids = HashMap<String, AudioPlayer>()
    var players = ArrayList<AudioPlayer>()




    fun play(file: String,cycle: Int = 1) {
        var player:AudioPlayer? = null
        if (!players.isNullOrEmpty()) {
            for (p in players) {
                // A player that is paused, or still preparing, reports not playing, so the next
                // file can take it over.
                if (p.isPlaying()) continue
                player = p
                break
            }
            if (player==null) player = creatPlayer()
        } else {
            player = creatPlayer()
        }
        player?.play(file,cycle)
        // A file is mapped to the player that played it last; a reused player leaves its old file.
        player?.let { soundids.values.remove(it); soundids.put(file, it) }
    }

    fun stop(file: String) {
        soundids[file]?.stop()
    }

    fun pause(file: String) {
        soundids[file]?.pause()
    }

    fun continued(file: String) {
        // Calls start directly, so playback goes on from the paused position once focus is
        // granted, while resume re-prepares the file from its start.
        soundids[file]?.start()
    }

    fun resume(file: String) {
        soundids[file]?.resume()
    }

    fun setVolume(file: String, v: Float) {
        soundids[file]?.setAudioVolume(v)
    }

    fun setAllVolume(v: Float) {
        for (p in players) p.setAudioVolume(v)
    }

    /**
     * 获取第一个播放器的音量
     */
    fun getAllVolume() :Float {
       return players.firstOrNull()?.volume ?: 1f
    }

    fun stopAll() {
        for (p in players) p.stop()
    }


    private fun creatPlayer(): AudioPlayer {
        val player = AudioPlayer()
        players.add(player)
        player.onCompletion = {
        }
        return player
    }

}
