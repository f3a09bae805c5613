/*
 * Sets one extra uniform per draw, after the base filter's setup; 1500 ms gives a time of 1.5 or
 * 1500.0.
 */
package app.filter.gl

import android.opengl.GLES20
import app.render.filter.GlFilter
import gl.render.RenderState

/**
 * A template's own fragment shader over the input, given the video time as the uniform "time",
 * in seconds when timeInSeconds is set, else in ms.
 */
class TimeUniformFilter(fragmentShader: String, private val timeInSeconds: Boolean) :
    GlFilter(GlFilter.DEFAULT_VERTEX_SHADER, fragmentShader) {

    override fun onPreDraw(textureId: Int, time: Long, renderRoot: RenderState) {
        super.onPreDraw(textureId, time, renderRoot)
        // A shader without a time uniform gets location -1, which glUniform1f ignores.
        GLES20.glUniform1f(getUniformLocation("time"), if (timeInSeconds) time / 1000f else time.toFloat())
    }
}
