/*
 * Shows one video on a TextureView child and resizes that child to the video's aspect ratio. The
 * player gets the texture in init, and its size callback stores the video dimensions and requests
 * a layout. onMeasure then sizes the child before FrameLayout measures it.
 */
package com.video.media.player.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import app.player.PlayerFactory
import com.google.android.exoplayer2.ExoPlayer
import player.EmptyPlayerListener
import player.PlayerCore

/**
 * Plays one video into a TextureView, fitted inside the view with its aspect ratio kept.
 */
class SimpleVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val textureView = TextureView(context)

    val playerCore: PlayerCore<ExoPlayer> = PlayerFactory.createExoPlayer(context)

    /**
     * Both stay zero until the player reports a size; while either is zero, the child keeps
     * whatever layout params it already has.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        playerCore.setTextureView(textureView)
        playerCore.addListener(object : EmptyPlayerListener() {
            override fun onVideoSizeChanged(width: Int, height: Int) {
                videoWidth = width
                videoHeight = height
                // Makes onMeasure run again with the new size.
                requestLayout()
            }
        })
    }

    fun setVideoSource(uri: Uri) {
        playerCore.setDataSource(context, uri)
    }

    fun play() {
        playerCore.setMuted(false)
    }

    fun pause() {
        playerCore.pause()
    }

    fun release() {
        playerCore.release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Spec sizes are used whatever their mode. For a 720x1280 video in a 1080x1080 view, scale
        // = min(1.5, 0.84375) = 0.84375, which gives a 607x1080 child.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // A 1920x1080 video in a 1080x1920 view is shown 1080x607, centred.
            val scale = minOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
            // The params are changed in place, so no new layout is requested while measuring.
            textureView.layoutParams.width = (videoWidth * scale).toInt()
            textureView.layoutParams.height = (videoHeight * scale).toInt()
        }
        // Runs after the params change, so the child is measured at the fitted size in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
