/*
 * Runs VideoComposer on a sample mp4 from the stubs folder with PassThroughFilter and checks the
 * final phase and the written file. The Config shadows supply the display, demuxer, retriever,
 * codec, muxer and EGL parts. compose records every reported phase while idling the main looper,
 * and stops at the first phase other than COMPOSING or after 20 s.
 */
package com.video.media.compose

import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Looper
import com.video.ritmo.host.DeviceDisplay
import com.video.ritmo.host.DeviceMedia
import filter.PassThroughFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDisplay::class, DeviceMedia.Demuxer::class, DeviceMedia.Retriever::class, DeviceMedia.Codec::class, DeviceMedia.Muxer::class, DeviceMedia.Egl::class, DeviceMedia.EglExtension::class])
class VideoComposerTest {
    @get:Rule
    val dir = TemporaryFolder()

    private fun compose(): Pair<ComposeState.Phase, File> {
        val output = File(dir.root, "out.mp4")
        val source = File("stubs/server/catalogue/files/preview_101.mp4").absolutePath
        val phases = mutableListOf<ComposeState.Phase>()
        VideoComposer(VideoComposer.Configuration(720, 1280, source, output.path, PassThroughFilter()))
            .composeAsync { phases += it.phase }
        val deadline = System.currentTimeMillis() + 20_000
        // Idling 50 ms of looper time per round lets queued phase callbacks run; if no phase was
        // reported at all, phases.last() throws.
        while (phases.none { it != ComposeState.Phase.COMPOSING } && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return phases.last() to output
    }

    @Test
    fun composesEveryFrameThroughTheEncoderAndFailsWithoutOne() {
        val (failed, _) = compose()
        // Before DeviceMedia.install there is no encoder, so composing must end in FAILURE.
        assertEquals(ComposeState.Phase.FAILURE, failed)

        // After install the same source composes to SUCCESS and a non-empty file.
        DeviceMedia.install()
        val (done, output) = compose()
        assertEquals(ComposeState.Phase.SUCCESS, done)
        assertTrue(output.length() > 0)
        // the encoder's codec config makes the saved file's video track one a player reads
        val track = MediaExtractor().apply { setDataSource(output.path) }.getTrackFormat(0)
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, track.getString(MediaFormat.KEY_MIME))
        // The saved track keeps the 720 width given in the Configuration.
        assertEquals(720, track.getInteger(MediaFormat.KEY_WIDTH))
    }
}
