/*
 * Unified contract for player cores, combining video output, playback queries and commands.
 * getPlayer exposes the engine-specific PlayerInstance, and getCore returns a core that wrappers
 * can unwrap or rebuild from. Listeners receive events.
 */
package player

import android.content.Context
import android.net.Uri

/**
 * 提供播放器核心统一的接口
 */
interface PlayerCore<PlayerInstance> : VideoOutput, PlaybackState {
    fun getPlayer(): PlayerInstance

    fun getCore(): PlayerCore<PlayerInstance>

    fun setVolume(volume: Float)

    fun removeListener(listener: PlayerListener)

    fun pause()

    fun addListener(listener: PlayerListener)

    fun setAdapter(adapter: PlayerAdapter<PlayerInstance>)

    fun setMuted(muted: Boolean)

    fun setDataSource(context: Context, uri: Uri)

    fun seekTo(position: Long)

    fun setLooping(looping: Boolean)

    fun setPlaybackSpeed(speed: Float)

    fun release()
}
