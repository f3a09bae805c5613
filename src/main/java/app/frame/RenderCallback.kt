/*
 * Every call arrives on the render thread, so view updates need a hop to the main thread.
 */
package app.frame

import android.graphics.Bitmap

/**
 * Receives the frames that FrameRenderController plays, on its render thread.
 */
interface RenderCallback {
    fun onFrame(bitmap: Bitmap, resourceTag: String?)

    /** True when the frame for resourceTag need not be decoded now (stale tag, paused, off screen). */
    fun shouldSkip(resourceTag: String?): Boolean

    /** The last frame was played. */
    fun onEnd()
}
