/*
 * Drives GlRenderer by hand with null GL arguments to check two rules. A filter given to
 * setFilterWithCallback takes effect only when a frame is drawn, and its callback comes after that
 * frame once the main looper runs. A time-ranged filter inside a GroupFilter draws only on frames
 * whose timestamp lies in its range.
 */
package gl.render

import android.app.Application
import android.os.Looper
import android.view.Surface
import app.gl.QuadTextures
import app.gl.QuadVertices
import app.render.filter.GlFilter
import app.render.filter.GroupFilter
import filter.PassThroughFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import render.SurfaceRenderer
import javax.microedition.khronos.opengles.GL10

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlRendererTest {

    /**
     * Draws nothing; it only records the timestamp of each draw call, so the test can see which
     * frames reached it.
     */
    private class TimedFilter : GlFilter() {
        val drawnAt = mutableListOf<Long>()
        override fun draw(textureId: Int, time: Long, vertexBuf: QuadVertices, textureBuf: QuadTextures, renderRoot: RenderState) {
            drawnAt += time
        }
    }

    @Test
    fun filterSwapHappensOnTheGlFrameAndEffectsDrawOnlyInTheirTimeRange() {
        val renderer = GlRenderer()
        var surface: Surface? = null
        renderer.setSurfaceCallback(object : SurfaceRenderer {
            override fun setSurface(s: Surface) { surface = s }
            override fun onSurfaceCreated() {}
            override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {}
        })
        renderer.onSurfaceCreated(null, null)
        // onSurfaceCreated has to hand a Surface to the SurfaceRenderer callback.
        assertNotNull(surface)
        renderer.onSurfaceChanged(null, 720, 1280)

        val effect = TimedFilter().apply { addTimeRange(1000, 2000) }
        val group = GroupFilter().apply {
            addFilter(PassThroughFilter())
            addFilter(effect)
        }
        var swapped = false
        renderer.setFilterWithCallback(group) { swapped = true }
        shadowOf(Looper.getMainLooper()).idle()
        // With no frame drawn yet, idling the main looper doesn't run the swap callback.
        assertFalse(swapped)

        // 500 and 2500 lie outside 1000..2000 and 1500 lies inside, so of these three frames only
        // 1500 should reach the effect.
        for (time in listOf(500L, 1500L, 2500L)) {
            renderer.timestamp = time
            renderer.onDrawFrame(null)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(swapped)
        assertEquals(listOf(1500L), effect.drawnAt)
    }
}
