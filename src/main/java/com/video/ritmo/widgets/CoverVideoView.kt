/*
 * Shows an image cover with a TextureView above it and plays a looping video into that view's
 * surface. All player creation and teardown run on a dedicated HandlerThread. The surface
 * callbacks and startPlay, stopPlay and restart only post ACTION_START_PLAY or ACTION_STOP_PLAY
 * messages to that thread. The handler builds a player only once a valid surface, a valid uri and
 * the canPlay flag are all in place, so whichever of surface arrival and startPlay comes last
 * starts playback. The surface, player and canPlay fields are shared between the UI thread and the
 * handler thread.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.ImageView
import com.video.ritmo.base.utils.measureExactlyBySpec
import com.video.ritmo.base.widgets.CustomViewGroup
import java.util.concurrent.atomic.AtomicBoolean
import app.media3.MediaPlayerCore
import player.HandlerPlayer
import player.PlayerCore
import app.context.isValidUri

class CoverVideoView : CustomViewGroup, TextureView.SurfaceTextureListener {

    /**
     * The thread is started in the first init block so that its looper exists when the handler
     * below is built, because initializers and init blocks run in declaration order.
     */
    private val handlerThread = HandlerThread(TAG)

    init {
        handlerThread.start()
    }

    private val handler = object : Handler(handlerThread.looper) {
        override fun handleMessage(msg: Message) {
            Log.i(TAG, "handleMessage: $msg")
            when (msg.what) {
                ACTION_START_PLAY -> {
                    if (surface == null) return
                    // Any missing piece ends the message quietly; a later surface callback or
                    // startPlay posts a new start.
                    if (surface?.isValid != true || !isValidUri(videoUri) || !canPlay.get()) return

                    Log.w(TAG, "startPlay: play able, ${hashCode()}, ${player == null}, ${canPlay.get()}")

                    // A new player is built on each start, and the stop branch is where the
                    // previous one is released.
                    player = HandlerPlayer(MediaPlayerCore(context))

                    player?.setLooping(true)

                    // The volume is set to zero only when enableSound is false; otherwise the
                    // player's own volume is left as it is.
                    if (!enableSound) {
                        player?.setVolume(0f)
                    }

                    // The surface is attached before the data source is set.
                    surface?.let { sf ->
                        player?.setSurface(sf)

                        videoUri?.let { uri ->
                            player?.setDataSource(context, uri)
                            player?.setMuted(false)
                        }
                    }
                }
                ACTION_STOP_PLAY -> {
                    Log.w(TAG, "stopPlay: ${hashCode()}, ${player == null}")

                    // The reference is cleared after release so that restart can see that no
                    // player exists.
                    player?.pause()
                    player?.release()

                    player = null
                }
            }
        }
    }

    private var surface: Surface? = null
    private var player: PlayerCore<*>? = null

    val cover: ImageView

    /**
     * Starts true, is cleared by stopPlay and is set again by startPlay, so a start message that
     * runs after a plain stop does nothing.
     */
    private val canPlay = AtomicBoolean(true)

    var videoUri: Uri? = null
        set(uri) {
            Log.i(TAG, "setVideoUri: ${hashCode()}")
            field = uri
        }
    var enableSound = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    init {
        cover = ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(it)

            // The monitors size and place both children to cover the whole view.
            mSizeMonitor.add(CoverCoverSizeListener(it))
            mLayoutMonitor.add(CoverCoverLayoutListener(it, this))
        }

        // Added after the cover, so the video is drawn above the image.
        TextureView(context).also {
            it.surfaceTextureListener = this
            addView(it)

            mSizeMonitor.add(CoverTextureSizeListener(it))
            mLayoutMonitor.add(CoverTextureLayoutListener(it, this))
        }
    }

    private class CoverCoverSizeListener(private val view: ImageView) : CustomViewGroup.SizeMeasureListener {
        override fun onMeasure(width: Int, height: Int) {
            measureExactlyBySpec(view, width, height)
        }
    }

    private class CoverCoverLayoutListener(private val view: ImageView, private val videoView: CoverVideoView) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            view.layout(0, 0, videoView.width, videoView.height)
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Log.i(TAG, "onSurfaceTextureAvailable: ${hashCode()}")
        // A previously wrapped surface is released before the new texture is wrapped.
        this.surface?.release()
        this.surface = Surface(surface)

        handler.sendEmptyMessage(ACTION_START_PLAY)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * Returning true tells TextureView that no more rendering goes into this texture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Log.i(TAG, "onSurfaceTextureDestroyed: ${hashCode()}")
        this.surface?.release()
        this.surface = null
        surface.release()
        stopPlay()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    private class CoverTextureSizeListener(private val view: TextureView) : CustomViewGroup.SizeMeasureListener {
        override fun onMeasure(width: Int, height: Int) {
            measureExactlyBySpec(view, width, height)
        }
    }

    private class CoverTextureLayoutListener(private val view: TextureView, private val videoView: CoverVideoView) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            view.layout(0, 0, videoView.width, videoView.height)
        }
    }

    /**
     * Does nothing while a player exists; otherwise it replays the last uri through startPlay.
     */
    fun restart() {
        if (player != null) return

        videoUri?.let {
            Log.i(TAG, "restart: $it")
            startPlay(it)
        }
    }

    fun startPlay(uri: Uri) {
        Log.i(TAG, "startPlay: $uri, ${hashCode()}")

        videoUri = uri
        // Calling stop, then setting canPlay, then posting start queues the stop message ahead of
        // the start, so the old player is released before the new one is built.
        stopPlay()

        canPlay.set(true)

        handler.sendEmptyMessage(ACTION_START_PLAY)
    }

    fun stopPlay() {
        // Skipped when playback is already stopped and no player is held.
        if (!canPlay.get() && player == null) return

        // Clears any queued start so that none can run after this stop.
        handler.removeCallbacksAndMessages(null)

        canPlay.set(false)

        handler.sendEmptyMessage(ACTION_STOP_PLAY)
    }

    /**
     * Stops playback and ends the handler thread once the stop has run; the view cannot play
     * again afterwards.
     */
    fun release() {
        stopPlay()
        handlerThread.quitSafely()
    }

    companion object {
        private const val TAG = "CoverVideoView"

        private const val ACTION_START_PLAY = 1000
        private const val ACTION_STOP_PLAY = 1001
    }
}
