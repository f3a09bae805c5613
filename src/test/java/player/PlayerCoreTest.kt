/*
 * Runs the players made by PlayerFactory (ExoPlayer core, system MediaPlayer core and the reusable
 * ExoPlayer wrapper) and reads their listener callbacks through Events. idleUntil advances the
 * main looper clock in small steps while polling, because playback moves forward through scheduled
 * main-thread work. Each test sets a data source, unmutes, waits for callbacks and then releases
 * the player.
 */
package player

import android.app.Application
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import app.player.PlayerFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.video.ritmo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerCoreTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Records callback names in arrival order; onError also keeps the exception so its message can
     * be checked.
     */
    private class Events : EmptyPlayerListener() {
        val names = mutableListOf<String>()
        var error: Exception? = null
        override fun onPrepared() { names += "prepared" }
        override fun onCompletion() { names += "completion" }
        override fun onStopped() { names += "stopped" }
        override fun onError(e: Exception) { names += "error"; error = e }
    }

    /** Runs the main looper, moving its clock, until done() or 10 s of real time. */
    private fun idleUntil(done: () -> Boolean) {
        // Bounded by wall-clock time; on timeout it just returns, and the asserts that follow
        // fail.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the shadow clock 20 ms forward and runs every task that has come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun exoPlayerPlaysTheLaunchVideoToCompletion() {
        val core = PlayerFactory.createExoPlayer(context)
        val events = Events()
        core.addListener(events)
        // A raw resource Uri for the app's bundled 3 s launch clip.
        core.setDataSource(context, RawResourceDataSource.buildRawResourceUri(R.raw.launch_video_3s))
        core.setMuted(false)
        idleUntil { core.isPlaying() }
        idleUntil { "completion" in events.names }
        // distinct() ignores repeated callbacks, so only which callbacks came and their first
        // order matter: no error and no stop.
        assertEquals(listOf("prepared", "completion"), events.names.distinct())
        assertFalse(core.isPlaying())
        core.release()
        assertTrue(core.isReleased())
    }

    @Test
    fun exoPlayerSourceFailureReachesErrorCallback() {
        val core = PlayerFactory.createExoPlayer(context)
        val events = Events()
        core.addListener(events)
        // The file is never created, so opening the source fails.
        core.setDataSource(context, Uri.fromFile(File(context.cacheDir, "missing.mp4")))
        core.setMuted(false)
        idleUntil { events.error != null }
        // Only the error arrives: a failed source is never reported as prepared.
        assertEquals(listOf("error"), events.names)
        core.release()
    }

    @Test
    fun systemPlayerReportsPreparedCompletionAndErrorByName() {
        val uri = Uri.parse("file:///video.mp4")
        // Registers the Uri with ShadowMediaPlayer as media of 1000 ms with no preparation delay,
        // so prepare and completion happen on the shadow clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        val core = PlayerFactory.createSystemPlayer(context)
        val events = Events()
        core.addListener(events)
        core.setDataSource(context, uri)
        core.setMuted(false)
        idleUntil { events.names.isNotEmpty() }
        assertEquals(listOf("prepared"), events.names)
        assertTrue(core.isPlaying())

        // Completion arrives after the 1000 ms of media time have been idled through.
        idleUntil { events.names.size > 1 }
        assertEquals(listOf("prepared", "completion"), events.names)

        // Fires the shadow's error listener directly; the core's exception message has to carry
        // the extra value.
        shadowOf(core.getPlayer() as MediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004)
        assertTrue(events.error!!.message!!.contains("extra=-1004"))
        core.release()
        assertTrue(core.isReleased())
    }

    @Test
    fun reusablePlayerResumesOnlyTheSameVideo() {
        val core = PlayerFactory.createExoPlayerWrapper(context)
        core.setDataSource(context, Uri.parse("file:///first.mp4"))
        // With the same Uri, the position survives reconfigure; after setting a different Uri, it
        // starts again at 0.
        core.seekTo(5000)
        core.pause()
        core.reconfigure(context)
        assertEquals(5000, core.getCurrentPosition())

        core.pause()
        core.setDataSource(context, Uri.parse("file:///second.mp4"))
        core.reconfigure(context)
        assertEquals(0, core.getCurrentPosition())
        core.release()
    }
}
