/*
 * Contract between a list item and its media view: the item pushes images, video paths and play
 * state through these calls, and getView gives the view to place.
 */
package app.frame

import android.view.View

/**
 * A view that shows a resource image, a loaded drawable or the frames of a video, driven by the
 * list item that holds it.
 */
interface PlaybackListener {
    fun getView(): View

    /** Shows the image resId, then the drawable loaded from source when one is given. */
    fun onEvent(resId: Int, source: Any?, resourceTag: String)

    /** Starts frame playback; true starts again from the first frame. */
    fun onPlayingChanged(playing: Boolean)

    fun onProgress(resId: Int)

    /** Loads the frames of the video at videoPath for the resource resourceTag. */
    fun onMessage(videoPath: String, resourceTag: String?)

    fun pause()
}
