/*
 * Playback event callbacks. Only onRenderedFirstFrame has a default body, so implementers may skip
 * it.
 */
package player

interface PlayerListener {
    fun onStopped()

    fun onPrepared()

    fun onError(e: Exception)

    fun onCompletion()

    fun onPlayingChanged(playing: Boolean)

    fun onPositionChanged(position: Long)

    fun onVideoSizeChanged(width: Int, height: Int)

    fun onRenderedFirstFrame() {}
}
