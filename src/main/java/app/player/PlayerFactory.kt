/*
 * Builds player cores for ExoPlayer, Ijk and the system MediaPlayer. The Exo and system cores are
 * wrapped in MainThreadCoreWrapper, while the Ijk core is returned bare.
 */
package app.player

import android.content.Context
import android.media.MediaPlayer
import app.media3.ExoPlayerCore
import app.media3.IjkPlayerCore
import app.media3.MediaPlayerCore
import com.google.android.exoplayer2.ExoPlayer
import com.video.media.player.core.MainThreadCoreWrapper
import player.PlayerCore
import player.ReusablePlayerCore
import tv.danmaku.ijk.media.player.IjkMediaPlayer

object PlayerFactory {

    fun createExoPlayer(context: Context): PlayerCore<ExoPlayer> {
        return MainThreadCoreWrapper(ExoPlayerCore(context))
    }

    fun createIjkPlayer(context: Context): PlayerCore<IjkMediaPlayer> {
        // Returned without MainThreadCoreWrapper, so calls reach IjkPlayerCore on whatever thread
        // the caller uses.
        return IjkPlayerCore(context)
    }

    fun createSystemPlayer(context: Context): PlayerCore<MediaPlayer> {
        return MainThreadCoreWrapper(MediaPlayerCore(context))
    }

    /**
     * A ReusablePlayerCore over a fresh ExoPlayerCore; ReusablePlayerCore adds the main-thread wrapper.
     */
    fun createExoPlayerWrapper(context: Context): ReusablePlayerCore<ExoPlayer> {
        // Unlike createExoPlayer, this passes the bare ExoPlayerCore with no MainThreadCoreWrapper
        // of its own.
        return ReusablePlayerCore(ExoPlayerCore(context))
    }
}
