/*
 * Drives an Android MediaPlayer behind the BasePlayer contract and forwards its prepared, error,
 * first-frame, size and completion callbacks to every registered listener. A play request is
 * remembered in playWhenReady and carried out once preparation has finished and, if a SurfaceView
 * or TextureView was attached, a surface exists; onPrepared and setSurface both retry the start.
 * Preparation begins asynchronously from setAdapter or setDataSource. Pause, seek, volume and
 * start calls that arrive before it return without touching the player.
 */
package app.media3

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import player.BasePlayer
import player.PlayerAdapter
import player.PlayerCore

class MediaPlayerCore(context: Context) : BasePlayer<MediaPlayer>(context) {
    /**
     * Listeners are attached once at construction, so every MediaPlayer callback goes through this
     * instance's handler methods.
     */
    private val player = MediaPlayer().apply {
        setOnCompletionListener(this@MediaPlayerCore::onCompletion)
        setOnVideoSizeChangedListener(this@MediaPlayerCore::onVideoSizeChanged)
        setOnInfoListener(this@MediaPlayerCore::onInfo)
        setOnErrorListener(this@MediaPlayerCore::onError)
        setOnPreparedListener(this@MediaPlayerCore::onPrepared)
    }
    /**
     * Set only by onPrepared and cleared by release; it gates start, pause, seek and volume.
     */
    private var prepared = false
    /**
     * Records that playback was requested; pause clears it, so a later onPrepared or setSurface
     * will not start playback.
     */
    private var playWhenReady = false
    private var surface: Surface? = null
    /**
     * True once a SurfaceView or TextureView is attached; from then on, starting needs a non-null
     * surface.
     */
    private var hasVideoOutput = false

    private fun onPrepared(player: MediaPlayer) {
        prepared = true
        // Starts from the current position, without a rewind, when play was requested before
        // preparation finished.
        if (this.playWhenReady) {
            setMuted(false)
        }
        for (listener in this.listeners) {
            listener.onPrepared()
        }
    }

    /**
     * Returning false makes MediaPlayer also call the completion listener, so listeners then get
     * onCompletion as well.
     */
    private fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        for (listener in listeners) {
            listener.onError(Exception("MediaPlayer error what=$what extra=$extra"))
        }
        return false
    }

    private fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            for (listener in this.listeners) {
                listener.onRenderedFirstFrame()
            }
        }
        // Returning false reports the info event as not handled; only the rendering-start event is
        // forwarded to listeners.
        return false
    }

    private fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        for (listener in this.listeners) {
            listener.onVideoSizeChanged(width, height)
        }
    }

    private fun onCompletion(mp: MediaPlayer) {
        for (listener in this.listeners) {
            listener.onCompletion()
        }
    }

    override fun release() {
        super.release()
        // Cleared before the release so that later guarded calls skip the released MediaPlayer.
        prepared = false
        try {
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setAdapter(adapter: PlayerAdapter<MediaPlayer>) {
        super.setAdapter(adapter)
        try {
            // The adapter gets the player before asynchronous preparation starts; a failure in
            // either step is only printed, and prepared stays false.
            adapter.onPlayerAvailable(player)
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getCore(): PlayerCore<MediaPlayer> {
        return MediaPlayerCore(context)
    }

    override fun pause() {
        // Cleared even when unprepared, so onPrepared does not start playback that was paused in
        // the meantime.
        playWhenReady = false
        if (!prepared) {
            return
        }
        try {
            player.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setMuted(restart: Boolean) {
        // The request is recorded first, so onPrepared or setSurface can retry it if the checks
        // below return early.
        playWhenReady = true
        if (!prepared)
            return
        // With a video output attached, playback waits until a surface is available
        if (hasVideoOutput && surface == null)
            return
        try {
            player.start()
            // With restart true, playback starts and then seeks to 0, so it plays again from the
            // beginning.
            if (restart) {
                player.seekTo(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun seekTo(position: Long) {
        if (!prepared)
            return
        try {
            // MediaPlayer.seekTo takes milliseconds as an Int, so the Long position is narrowed.
            player.seekTo(position.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setLooping(loop: Boolean) {
        // Not guarded by prepared, so looping can be set before preparation finishes.
        player.isLooping = loop
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition.toLong()
    }

    override fun getDuration(): Long {
        return player.duration.toLong()
    }

    override fun isPlaying(): Boolean {
        return try {
            player.isPlaying
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun setDataSource(context: Context, uri: Uri) {
        super.setDataSource(context, uri)
        try {
            player.setDataSource(context, uri)
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setVolume(volume: Float) {
        if (!prepared)
            return
        try {
            player.setVolume(volume, volume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setPlaybackSpeed(speed: Float) {
        Log.e("MediaPlayerCore", "not supported")
    }

    override fun getPlayer(): MediaPlayer {
        return this.player
    }

    override fun setSurface(surface: Surface) {
        // The surface is stored even after release, but it is handed to the player only while the
        // player is not released.
        this.surface = surface
        if (!this.isReleased()) {
            player.setSurface(surface)
        }
        // Resumes a play request that setMuted held back while it waited for this surface.
        if (this.prepared && this.playWhenReady) {
            setMuted(false)
        }
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        hasVideoOutput = true
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                setSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Clearing the surface makes later setMuted calls wait for the next
                // surfaceCreated.
                this@MediaPlayerCore.surface = null
            }
        })
    }

    override fun setTextureView(textureView: TextureView) {
        hasVideoOutput = true
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                setSurface(Surface(surface))
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true tells the TextureView to release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
    }
}
