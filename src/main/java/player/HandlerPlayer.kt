/*
 * Wraps another PlayerCore so that every command that changes player state is posted to a
 * background handler thread. Queries, listener registration, getPlayer and getCore run at once on
 * the caller's thread against the delegate. One instance always posts through one Handler, so its
 * commands run in the order they were called. All instances share a single PlayerThreadManager,
 * which spreads players over a small pool of HandlerThreads and counts the bindings on each.
 */
package player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import androidx.annotation.AnyThread
import app.media.logDebug
import java.util.concurrent.atomic.AtomicInteger

/**
 * 支持线程隔离的PlayerCore
 */
class HandlerPlayer<PlayerInstance>(private val delegate: PlayerCore<PlayerInstance>) : PlayerCore<PlayerInstance> {
    companion object {
        /**
         * A single manager for every HandlerPlayer, whatever its PlayerInstance type, so all of
         * them draw from the same thread pool.
         */
        private val manager = PlayerThreadManager()
    }

    /**
     * Acquired at construction, which raises that handler's bind count by one. It is held until
     * release.
     */
    private val handler = manager.acquireHandler()

    override fun isReleased(): Boolean {
        return delegate.isReleased()
    }

    override fun getPlayer(): PlayerInstance {
        return delegate.getPlayer()
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        handler.post {
            delegate.setSurfaceView(surfaceView)
        }
    }

    override fun getCore(): PlayerCore<PlayerInstance> {
        return delegate.getCore()
    }

    override fun setVolume(volume: Float) {
        handler.post {
            delegate.setVolume(volume)
        }
    }

    override fun removeListener(listener: PlayerListener) {
        delegate.removeListener(listener)
    }

    override fun setTextureView(textureView: TextureView) {
        handler.post {
            delegate.setTextureView(textureView)
        }
    }

    /**
     * Queries read the delegate immediately, so the result may not yet reflect commands still
     * queued on the handler.
     */
    override fun getDuration(): Long {
        return delegate.getDuration()
    }

    override fun pause() {
        handler.post {
            delegate.pause()
        }
    }

    override fun addListener(listener: PlayerListener) {
        delegate.addListener(listener)
    }

    override fun isPlaying(): Boolean {
        return delegate.isPlaying()
    }

    override fun setAdapter(adapter: PlayerAdapter<PlayerInstance>) {
        handler.post {
            delegate.setAdapter(adapter)
        }
    }

    override fun getCurrentPosition(): Long {
        return delegate.getCurrentPosition()
    }

    override fun setSurface(surface: Surface) {
        handler.post {
            delegate.setSurface(surface)
        }
    }

    override fun setMuted(muted: Boolean) {
        handler.post {
            delegate.setMuted(muted)
        }
    }

    override fun setDataSource(context: Context, uri: Uri) {
        handler.post {
            delegate.setDataSource(context, uri)
        }
    }

    override fun release() {
        // The binding is dropped before the posted release runs, so a newly created player may be
        // given this thread while the release is still queued. The release still runs after every
        // command posted earlier.
        manager.releaseHandler(handler)
        handler.post {
            delegate.release()
        }
    }

    override fun seekTo(position: Long) {
        handler.post {
            delegate.seekTo(position)
        }
    }

    override fun setLooping(looping: Boolean) {
        handler.post {
            delegate.setLooping(looping)
        }
    }

    override fun setPlaybackSpeed(speed: Float) {
        handler.post {
            delegate.setPlaybackSpeed(speed)
        }
    }

    /**
     * Hands out handlers to players, keeping at most two threads once the first is full and
     * otherwise balancing by bind count.
     */
    internal class PlayerThreadManager {
        private val threadCounter = AtomicInteger(0)
        val threads = mutableListOf<Thread>()
        private val handlers = mutableListOf<CountedHandler>()

        /**
         * Picks the handler with the fewest bindings, taking the earliest in the list on ties.
         * Trace: players 1 to 3 share thread 1, player 4 creates thread 2 because thread 1 holds
         * 3, and players 5 and 6 join thread 2. Player 7 finds both at 3 and two threads already,
         * so it binds to thread 1, making 4.
         */
        @Synchronized
        fun acquireHandler(): Handler {
            var bestHandler: CountedHandler? = null
            for (handler in handlers) {
                if (bestHandler == null || handler.bindCount.get() < bestHandler.bindCount.get()) {
                    bestHandler = handler
                }
            }
            if (bestHandler == null) {
                return createHandler()
            }
            // Below three bindings, the least loaded thread is reused.
            if (bestHandler.bindCount.get() < 3) {
                bestHandler.bind()
                return bestHandler
            }
            // A full thread leads to a second thread only while fewer than two exist. After that,
            // threads simply take more than three players.
            if (handlers.size < 2) {
                return createHandler()
            }
            bestHandler.bind()
            return bestHandler
        }

        /**
         * Starts a new HandlerThread and returns its handler already bound once. Getting the
         * looper after start waits until the thread has prepared it.
         */
        fun createHandler(): Handler {
            val threadName = "PlayerThread-${threadCounter.incrementAndGet()}"
            val thread = HandlerThread(threadName)
            thread.start()
            threads.add(thread)
            val handler = CountedHandler(thread.looper, threadName)
            handler.bind()
            handlers.add(handler)
            logDebug(this, "PlayerThreadManager", "分配Handler, 目前Handler数量:${handlers.size}")
            return handler
        }

        @AnyThread
        fun releaseHandler(handler: Handler) {
            (handler as CountedHandler).unbind()
        }
    }

    /**
     * Handler that records how many players currently use its thread.
     */
    private class CountedHandler(looper: Looper, private val threadName: String) : Handler(looper) {
        val bindCount = AtomicInteger(0)

        fun bind() {
            val count = bindCount.incrementAndGet()
            logDebug(this, "PlayerThreadManager", "$threadName-增加绑定, 数量 = $count")
        }

        fun unbind() {
            val count = bindCount.decrementAndGet()
            // Unbinding more often than binding leaves the count at 0 rather than negative, so the
            // least-loaded choice is not skewed.
            if (count < 0) bindCount.set(0)
            logDebug(this, "PlayerThreadManager", "$threadName-减少绑定, 数量 = $count")
        }
    }
}
