/*
 * load resets state and asks the shared VideoFrameProvider for a frame folder. onFramesReady then
 * lists the folder's .jpg files, and renderFrame hands one decoded frame every 40 ms, 25 a second,
 * to the listener until the list ends. The handler and provider are shared by every instance, so
 * all controllers take turns on one thread.
 */
package app.frame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.HandlerThread
import com.video.media.frame.VideoFrameProvider
import java.io.File

/**
 * Plays the frames of a video, extracted once by VideoFrameProvider, to a RenderCallback. All
 * state is kept on one shared render thread; the public calls only post to it.
 */
class FrameRenderController {
    companion object {
        private const val FRAME_INTERVAL_MS = 40L
        private const val FRAME_WIDTH = 360
        private const val FRAME_HEIGHT = 640
        private const val FRAME_SECONDS = 5

        /**
         * One thread for every instance, started on first use.
         */
        private val handler by lazy { Handler(HandlerThread("FrameRender").apply { start() }.looper) }

        @Volatile
        private var provider: VideoFrameProvider? = null

        private fun provider(context: Context): VideoFrameProvider {
            // Double-checked creation. Using the application context's cache dir avoids holding
            // the first caller's context.
            return provider ?: synchronized(this) {
                provider ?: VideoFrameProvider(context.applicationContext.cacheDir.absolutePath).also { provider = it }
            }
        }
    }

    @Volatile
    private var listener: RenderCallback? = null
    /**
     * The fields below are only touched on the handler thread, so they need no locking. listener
     * is volatile because setListener runs on the caller's thread.
     */
    private var resourceTag: String? = null
    private var frames: List<File> = emptyList()
    private var index = 0
    private var playing = false
    private val frameTask = Runnable { renderFrame() }

    fun setListener(listener: RenderCallback?) {
        this.listener = listener
    }

    fun load(context: Context, videoPath: String, resourceTag: String?) {
        // The reset runs on the render thread ahead of any later posted play or frame, and
        // removing frameTask stops the previous video at once.
        handler.post {
            handler.removeCallbacks(frameTask)
            this.resourceTag = resourceTag
            frames = emptyList()
            index = 0
        }
        provider(context).extractFrames(videoPath, FRAME_WIDTH, FRAME_HEIGHT, FRAME_SECONDS,
            object : VideoFrameProvider.FrameDirCallback {
                override fun onFrameDirReady(frameDir: String) {
                    handler.post { onFramesReady(frameDir, resourceTag) }
                }
            })
    }

    /**
     * Starts or resumes playback; restart begins again at the first frame.
     */
    fun sendPlay(restart: Boolean) {
        handler.post {
            if (restart) index = 0
            playing = true
            // Removing before posting keeps a single frame loop alive even when play is sent
            // twice. If the frames aren't ready yet, onFramesReady starts the loop.
            handler.removeCallbacks(frameTask)
            handler.post(frameTask)
        }
    }

    /**
     * Stops playback of resourceTag, or of whatever plays when it is null.
     */
    fun sendStop(resourceTag: String?) {
        handler.post {
            if (resourceTag == null || resourceTag == this.resourceTag) {
                playing = false
                handler.removeCallbacks(frameTask)
            }
        }
    }

    private fun onFramesReady(frameDir: String, resourceTag: String?) {
        // A later load for another resource replaced this one.
        if (resourceTag != this.resourceTag) return
        frames = File(frameDir).listFiles { file -> file.name.endsWith(".jpg") }
            ?.sortedBy { it.name.substringBefore('.').toIntOrNull() ?: 0 } ?: emptyList()
        index = 0
        if (playing) {
            handler.removeCallbacks(frameTask)
            handler.post(frameTask)
        }
    }

    private fun renderFrame() {
        // No listener ends the loop without resetting playing; a later sendPlay restarts it.
        val listener = listener ?: return
        if (!playing || frames.isEmpty()) return
        if (index >= frames.size) {
            // One pass ends playback; the next sendPlay starts again from the first frame.
            playing = false
            index = 0
            listener.onEnd()
            return
        }
        val frame = frames[index++]
        // index still advances on a skip, so playback keeps time while frames aren't decoded.
        if (!listener.shouldSkip(resourceTag)) {
            // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 360x640 frame takes
            // about 450 KB.
            val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
            BitmapFactory.decodeFile(frame.absolutePath, options)?.let { listener.onFrame(it, resourceTag) }
        }
        handler.postDelayed(frameTask, FRAME_INTERVAL_MS)
    }
}
