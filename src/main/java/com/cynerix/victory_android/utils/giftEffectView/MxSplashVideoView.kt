package com.cynerix.victory_android.utils.giftEffectView

import android.content.Context
import android.graphics.Matrix
import android.media.MediaPlayer
import android.util.AttributeSet
import com.cynerix.victory_android.utils.MediaPlayer.CustomMediaPlayer

/**
 * The full-screen start-up video: an MxVideoView that can be seeked (the splash replays from a
 * point while it waits), scaled to the screen, and that frees its player when it leaves the window.
 */
class MxSplashVideoView(context: Context, attrs: AttributeSet?) : MxVideoView(context, attrs) {

    interface OnVideoEndedListener {
        fun onVideoEnded()
    }

    //0：拉伸铺满，1：保持比例居中裁剪铺满
    private var scaleType = 0
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        // The video size arrives only from the player, so the crop is recomputed when it does.
        player.setOnVideoSizeChangedListener { _, width, height ->
            videoWidth = width
            videoHeight = height
            applyScale()
        }
    }

    val isPlaying: Boolean
        get() = player.getState() == CustomMediaPlayer.MediaStatus.STARTED

    fun setOnVideoEndedListener(listener: OnVideoEndedListener?) {
        setOnVideoEndedListener(if (listener == null) null else object : MxVideoView.OnVideoEndedListener {
            override fun onVideoEnded() {
                listener.onVideoEnded()
            }
        })
    }

    fun setOnSeekCompleteListener(listener: MediaPlayer.OnSeekCompleteListener?) {
        player.setOnSeekCompleteListener(listener)
    }

    //毫秒
    fun seekTo(msec: Int) {
        player.seekTo(msec)
    }

    fun setScaleType(scaleType: Int) {
        this.scaleType = scaleType
        applyScale()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyScale()
    }

    private fun applyScale() {
        val matrix = Matrix()
        // Other scale types, or sizes not known yet, leave the identity matrix, so the video stays
        // stretched.
        if (scaleType == 1 && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // The view stretches the video to its size; scaling the stretched axes back to one
            // common factor, the larger, keeps the aspect ratio and crops the overflow.
            val sx = width.toFloat() / videoWidth
            val sy = height.toFloat() / videoHeight
            val scale = Math.max(sx, sy)
            // E.g. view 1080×1920 and video 1920×1080 give sx 0.5625 and sy ≈ 1.78. So x grows
            // about 3.16 times and the sides are cropped around the centre.
            matrix.setScale(scale / sx, scale / sy, width / 2f, height / 2f)
        }
        setTransform(matrix)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After release the player is at END, so this view won't play again if reattached.
        release()
    }
}
