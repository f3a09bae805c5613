/*
 * Routes calls that change playback state to the Android main thread, while queries and listener
 * registration go straight to the delegate on the calling thread. Each state-changing override
 * hands a lambda to runOnMainThread. That method runs the lambda at once when already on the main
 * looper, and otherwise posts it to a Handler on that looper. From a background thread, such a
 * call therefore returns before the delegate has acted.
 */
package com.video.media.player.core

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import player.PlayerAdapter
import player.PlayerCore
import player.PlayerListener

class MainThreadCoreWrapper<PlayerInstance>(
    private val delegate: PlayerCore<PlayerInstance>
) : PlayerCore<PlayerInstance> {

    /**
     * Bound to the main looper, so every block posted through it runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // -------------------------
    // Internal Thread Dispatcher
    // -------------------------
    private fun runOnMainThread(block: () -> Unit) {
        // A thread with no looper gets null from myLooper, which never equals the main looper, so
        // it takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            // Posts from one thread run in the order made, so setDataSource then setMuted keep
            // their order.
            mainHandler.post { block() }
        }
    }

    // -------------------------
    // PlayerCore functions
    // -------------------------

    override fun setAdapter(adapter: PlayerAdapter<PlayerInstance>) =
        runOnMainThread { delegate.setAdapter(adapter) }

    /**
     * Listener changes skip the dispatcher, so they reach the delegate ahead of any blocks still
     * queued by earlier calls.
     */
    override fun addListener(listener: PlayerListener) =
        delegate.addListener(listener)

    override fun removeListener(listener: PlayerListener) =
        delegate.removeListener(listener)

    override fun getPlayer(): PlayerInstance =
        delegate.getPlayer()

    override fun getCore(): PlayerCore<PlayerInstance> =
        delegate.getCore()

    /**
     * From a background thread release is only queued, so isReleased called right after can still
     * report the delegate's earlier state.
     */
    override fun release() =
        runOnMainThread { delegate.release() }

    override fun setDataSource(context: Context, uri: Uri) =
        runOnMainThread { delegate.setDataSource(context, uri) }

    override fun setSurface(surface: Surface) =
        runOnMainThread { delegate.setSurface(surface) }

    override fun setSurfaceView(surfaceView: SurfaceView) =
        runOnMainThread { delegate.setSurfaceView(surfaceView) }

    override fun setTextureView(textureView: TextureView) =
        runOnMainThread { delegate.setTextureView(textureView) }

    /**
     * Queries run on the caller's thread, so after a setter posted from a background thread they
     * may still reflect the state before it.
     */
    override fun isPlaying(): Boolean =
        delegate.isPlaying()

    override fun getCurrentPosition(): Long =
        delegate.getCurrentPosition()

    override fun getDuration(): Long =
        delegate.getDuration()

    override fun setLooping(looping: Boolean) =
        runOnMainThread { delegate.setLooping(looping) }

    override fun setMuted(muted: Boolean) =
        runOnMainThread { delegate.setMuted(muted) }

    override fun setVolume(left: Float) =
        runOnMainThread { delegate.setVolume(left) }

    override fun setPlaybackSpeed(speed: Float) =
        runOnMainThread { delegate.setPlaybackSpeed(speed) }

    override fun pause() =
        runOnMainThread { delegate.pause() }

    override fun seekTo(position: Long) =
        runOnMainThread { delegate.seekTo(position) }

    override fun isReleased(): Boolean =
        delegate.isReleased()
}
