/*
 * Plays a video in a TextureView with a transparent background by connecting a CustomMediaPlayer
 * to the view's SurfaceTexture. setVideoFromSD and setVideoFromAssets go through openVideo, which
 * resets the player, attaches the surface if one already exists, and prepares asynchronously. The
 * prepared callback then applies the stored volume and starts playback. The surface may arrive
 * before or after a video is opened, so both openVideo and onSurfaceTextureAvailable hand it to
 * the player. The player's tracked state decides which calls are skipped, especially after
 * release, which is final.
 */
package com.cynerix.victory_android.utils.giftEffectView

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import com.cynerix.victory_android.utils.MediaPlayer.CustomMediaPlayer

/**
 * Plays one video file (an effect file or an asset) in a transparent view over the game.
 * Playback starts as soon as the video is prepared; the started, ended and error listeners tell
 * the caller, and an error handled by the error listener (returning true) does not also end.
 */
open class MxVideoView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs),
        TextureView.SurfaceTextureListener {

    interface OnVideoStartedListener {
        fun onVideoStarted()
    }

    interface OnVideoEndedListener {
        fun onVideoEnded()
    }

    /**
     * This is protected so the subclass can install its own size and seek listeners on it.
     */
    protected val player = CustomMediaPlayer()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var surface: Surface? = null
    /**
     * The volume is kept so that a value set before preparation finishes is applied when playback
     * starts.
     */
    private var volume = 1f

    private var onVideoStartedListener: OnVideoStartedListener? = null
    private var onVideoEndedListener: OnVideoEndedListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null

    init {
        isOpaque = false
        surfaceTextureListener = this
        // These go through CustomMediaPlayer's wrappers, so state tracking still happens around
        // them.
        player.setOnPreparedListener {
            player.setVolume(volume, volume)
            player.start()
            onVideoStartedListener?.onVideoStarted()
        }
        player.setOnCompletionListener { onVideoEndedListener?.onVideoEnded() }
        // With no error listener this returns false, and MediaPlayer then also calls the
        // completion callback, so onVideoEnded fires.
        player.setOnErrorListener { mp, what, extra -> onErrorListener?.onError(mp, what, extra) ?: false }
    }

    fun setOnVideoStartedListener(listener: OnVideoStartedListener?) {
        onVideoStartedListener = listener
    }

    fun setOnVideoEndedListener(listener: OnVideoEndedListener?) {
        onVideoEndedListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener?) {
        onErrorListener = listener
    }

    //本地文件全路径
    fun setVideoFromSD(path: String) {
        openVideo { player.setDataSource(path) }
    }

    //assets目录下的文件名
    fun setVideoFromAssets(fileName: String) {
        openVideo {
            // The use block closes the AssetFileDescriptor once the data source is set. The offset
            // and length select the asset's bytes inside the package file.
            context.assets.openFd(fileName).use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
        }
    }

    private fun openVideo(setSource: () -> Unit) {
        // A released player cannot be reused, so the request is ignored without calling any
        // listener.
        if (player.getState() == CustomMediaPlayer.MediaStatus.END) return
        // Reset returns the player to Idle from any other state, which is required before a new
        // data source can be set.
        player.reset()
        surface?.let { player.setSurface(it) }
        try {
            setSource()
            player.prepareAsync()
        } catch (e: Exception) {
            // A file that can't be opened is reported like MediaPlayer's own errors: later, on
            // the main thread, so listeners set right after this call still hear it; unhandled,
            // it also ends the video.
            mainHandler.post {
                // handled is null when no listener is set, which counts as unhandled.
                val handled = onErrorListener?.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
                if (handled != true) onVideoEndedListener?.onVideoEnded()
            }
        }
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        if (player.getState() != CustomMediaPlayer.MediaStatus.END) {
            player.setVolume(volume, volume)
        }
    }

    fun setWidth(width: Int) {
        // If there are no layout params yet, new ones are created with wrap_content height.
        // Reassigning layoutParams makes the view lay out again.
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)).also { it.width = width }
    }

    fun setHeight(height: Int) {
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)).also { it.height = height }
    }

    fun stop() {
        // Stop is only issued in states where it is valid; in any other state, including END, the
        // call does nothing.
        when (player.getState()) {
            CustomMediaPlayer.MediaStatus.PREPARED, CustomMediaPlayer.MediaStatus.STARTED,
            CustomMediaPlayer.MediaStatus.PAUSED, CustomMediaPlayer.MediaStatus.COMPLETED -> player.stop()
            else -> {
            }
        }
    }

    //重置到最初状态
    fun reset() {
        if (player.getState() != CustomMediaPlayer.MediaStatus.END) {
            player.reset()
        }
    }

    //释放播放器，之后不能再播放
    fun release() {
        if (player.getState() != CustomMediaPlayer.MediaStatus.END) {
            player.release()
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The surface is kept so that later openVideo calls can attach it after a reset.
        surface = Surface(surfaceTexture)
        if (player.getState() != CustomMediaPlayer.MediaStatus.END) {
            player.setSurface(surface)
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        if (player.getState() != CustomMediaPlayer.MediaStatus.END) {
            player.setSurface(null)
        }
        // This Surface was created in onSurfaceTextureAvailable, so it is released here. It is
        // detached from the player first.
        surface?.release()
        surface = null
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
