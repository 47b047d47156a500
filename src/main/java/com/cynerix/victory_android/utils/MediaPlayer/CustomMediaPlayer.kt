/*
 * A MediaPlayer subclass that records the state it has reached after each lifecycle call, and
 * exposes that state through getState. Each override calls super first and only then updates
 * state, so a call that throws leaves the recorded state as it was. The prepared, completion and
 * error callbacks are always wrapped, so asynchronous transitions are recorded as well, whether or
 * not a caller installs its own listener.
 */
package com.cynerix.victory_android.utils.MediaPlayer

import android.media.MediaPlayer
import java.io.FileDescriptor

/**
 * A MediaPlayer that remembers which state of MediaPlayer's state diagram it is in, so callers
 * can tell which calls are valid now (getState()).
 */
class CustomMediaPlayer : MediaPlayer() {

    /**
     * The values mirror the states in MediaPlayer's diagram. The only transitions recorded are the
     * ones the overrides and wrapped callbacks below set.
     */
    enum class MediaStatus {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        ERROR,
        END
    }

    /**
     * A new MediaPlayer starts in Idle, so the tracking starts there too.
     */
    private var state = MediaStatus.IDLE

    init {
        // The state is tracked even when nobody sets a listener.
        setOnPreparedListener(null)
        setOnCompletionListener(null)
        setOnErrorListener(null)
    }

    fun getState(): MediaStatus {
        return state
    }

    override fun setDataSource(path: String) {
        super.setDataSource(path)
        state = MediaStatus.INITIALIZED
    }

    override fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) {
        super.setDataSource(fd, offset, length)
        state = MediaStatus.INITIALIZED
    }

    override fun prepare() {
        super.prepare()
        state = MediaStatus.PREPARED
    }

    override fun prepareAsync() {
        super.prepareAsync()
        // The state stays PREPARING until the wrapped prepared callback sets PREPARED.
        state = MediaStatus.PREPARING
    }

    override fun start() {
        super.start()
        state = MediaStatus.STARTED
    }

    override fun pause() {
        super.pause()
        state = MediaStatus.PAUSED
    }

    override fun stop() {
        super.stop()
        state = MediaStatus.STOPPED
    }

    override fun reset() {
        super.reset()
        state = MediaStatus.IDLE
    }

    override fun release() {
        super.release()
        state = MediaStatus.END
    }

    override fun setOnPreparedListener(listener: OnPreparedListener?) {
        // Passing null still installs this wrapper, so the PREPARED transition is never lost.
        super.setOnPreparedListener { mp ->
            state = MediaStatus.PREPARED
            listener?.onPrepared(mp)
        }
    }

    override fun setOnCompletionListener(listener: OnCompletionListener?) {
        super.setOnCompletionListener { mp ->
            state = MediaStatus.COMPLETED
            listener?.onCompletion(mp)
        }
    }

    override fun setOnErrorListener(listener: OnErrorListener?) {
        super.setOnErrorListener { mp, what, extra ->
            state = MediaStatus.ERROR
            // With no listener this returns false, and MediaPlayer then calls the completion
            // callback, so the state moves on from ERROR to COMPLETED.
            listener?.onError(mp, what, extra) ?: false
        }
    }
}
