/*
 * Provides empty bodies for every abstract PlayerListener callback, so subclasses override only
 * the events they handle.
 */
package player

abstract class EmptyPlayerListener : PlayerListener {
    override fun onStopped() {}

    override fun onPrepared() {}

    override fun onError(e: Exception) {}

    override fun onCompletion() {}

    override fun onPlayingChanged(playing: Boolean) {}

    override fun onPositionChanged(position: Long) {}

    override fun onVideoSizeChanged(width: Int, height: Int) {}
}
