/*
 * Read-only queries for release state, duration, current position and playing state.
 */
package player

interface PlaybackState {
    fun isReleased(): Boolean

    fun getDuration(): Long

    fun isPlaying(): Boolean

    fun getCurrentPosition(): Long
}
