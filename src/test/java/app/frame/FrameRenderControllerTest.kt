/*
 * Checks that FrameRenderController plays a video's frames from cache. Frames are written as a
 * finished extraction would leave them, and the listener refuses one of them. The events must show
 * each played frame's tag and then a single end.
 */
package app.frame

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FrameRenderControllerTest {

    @Test
    fun playsTheCachedFramesOfAVideoOnceWithItsTag() {
        val context = RuntimeEnvironment.getApplication()
        // Ten bytes of content; the frame folder's "_10" suffix matches that length.
        val video = File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(10)) }
        // The frames a finished extraction leaves for this video.
        val dir = File(context.cacheDir, "fake_video_frames/clip.mp4_10").apply { mkdirs() }
        for (i in 1..3) {
            // %03d names the frames 001.jpg, 002.jpg and 003.jpg.
            File(dir, "%03d.jpg".format(i)).outputStream().use {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
        }
        File(dir, "complete.tag").createNewFile()

        // A thread-safe list, since the callbacks may arrive off the test thread.
        val events = CopyOnWriteArrayList<String>()
        var asked = 0
        val controller = FrameRenderController()
        controller.setListener(object : RenderCallback {
            override fun onFrame(bitmap: Bitmap, resourceTag: String?) { events += "frame:$resourceTag" }
            // True only on the second ask: frame 1 is shown (asked 1), frame 2 is skipped (asked
            // 2) and frame 3 is shown (asked 3).
            override fun shouldSkip(resourceTag: String?) = ++asked == 2
            override fun onEnd() { events += "end" }
        })
        controller.load(context, video.path, "card")
        controller.sendPlay(true)

        val end = System.currentTimeMillis() + 10_000
        // Advances the main looper in 20 ms steps until end arrives or 10 s pass.
        while ("end" !in events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        // The second frame was skipped; playback stops after the last one.
        assertEquals(listOf("frame:card", "frame:card", "end"), events)
    }
}
