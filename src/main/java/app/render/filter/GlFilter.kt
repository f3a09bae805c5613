/*
 * Wraps one OpenGL ES 2.0 shader program that draws a texture onto a quad, with hooks for
 * subclasses. init compiles the program and caches locations; draw binds program, vertex and
 * texture-coordinate buffers and texture unit 0, calls onPreDraw, draws and unbinds. A program of
 * 0 means uninitialized or released, and every call needs a current GL context on the calling
 * thread. Optional time ranges decide, through isActiveAt, whether a caller such as GroupFilter
 * runs the filter.
 */
package app.render.filter

import android.opengl.GLES20
import android.util.Log
import app.gl.QuadTextures
import app.gl.QuadVertices
import app.gles.GlUtils
import com.tencent.bugly.crashreport.CrashReport
import gl.render.FrameBuffer
import gl.render.RenderState

/**
 * 渲染 Filter
 */
open class GlFilter(var vertexShader: String, var fragmentShader: String) {

    companion object {
        const val TAG = "GlFilter"

        const val DEFAULT_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}"
        const val DEFAULT_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}"
    }

    /**
     * Zero marks no program: draw returns early and release does nothing.
     */
    var program = 0
    /**
     * Locations are -1 when a shader lacks the named variable, as with custom shaders using other
     * names.
     */
    var positionLocation = 0
    var textureCoordLocation = 0
    var textureUniformLocation = 0


    /**
     * Start and end pairs, both inclusive, compared with the draw time by isActiveAt without any
     * unit conversion.
     */
    private val timeRanges = mutableListOf<Pair<Long, Long>>()
    fun addTimeRange(startTimeUs: Long, endTimeUs: Long) {
        timeRanges.add(Pair(startTimeUs, endTimeUs))
    }

    constructor() : this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER)

    open fun init() {
        // Releasing first lets init be called again without leaking the previous program.
        release()
        program = GlUtils.createProgram(vertexShader, fragmentShader)
        positionLocation = getAttribLocation("position")
        textureCoordLocation = getAttribLocation("inputTextureCoordinate")
        textureUniformLocation = getUniformLocation("inputImageTexture")
    }

    fun getAttribLocation(name: String): Int {
        return GLES20.glGetAttribLocation(program, name)
    }

    fun getUniformLocation(name: String): Int {
        return GLES20.glGetUniformLocation(program, name)
    }

    open fun release() {
        if (program > 0) {
            GLES20.glDeleteProgram(program)
            // A GL error here is logged and reported rather than thrown, so program is still reset
            // to 0.
            try {
                GlUtils.checkGlError("deleteProgram:$this")
            } catch (ex: Exception) {
                ex.printStackTrace()
                CrashReport.postCatchedException(ex)
            }
            Log.d(TAG, "delete program:$program")
            program = 0
        }
    }

    open fun draw(textureId: Int, time: Long, vertexBuf: QuadVertices, textureBuf: QuadTextures, renderRoot: RenderState) {
        if (program == 0) {
            return
        }
        useProgram()
        bindBuffers(vertexBuf, textureBuf)

        // -1 skips texture binding, leaving whatever texture is already bound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glUniform1i(textureUniformLocation, 0)
            GlUtils.checkGlError("glBindTexture")
        }

        // Runs with the program in use, so subclasses can set extra uniforms before the draw call.
        onPreDraw(textureId, time, renderRoot)
        // Four vertices in a triangle strip form the quad as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        unbindBuffers()
    }

    fun useProgram() {
        GLES20.glUseProgram(program)
    }

    fun bindBuffers(vertexBuf: QuadVertices, textureBuf: QuadTextures) {
        GLES20.glEnableVertexAttribArray(positionLocation)
        vertexBuf.bindPosition(positionLocation)

        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        textureBuf.bindTextureCoord(textureCoordLocation)


    }

    /**
     * Source factor GL_ONE with the default destination factor blends premultiplied-alpha sources.
     */
    fun enableBlend(dfactor: Int = GLES20.GL_ONE_MINUS_SRC_ALPHA) {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, dfactor)
    }

    fun disableBlend() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    fun unbindBuffers() {
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(textureCoordLocation)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GlUtils.checkGlError("glBindTexture-0")
    }

    open fun onSizeChanged(width: Int, height: Int) {
    }

    open fun onFboBound(fbo: FrameBuffer) {}

    open fun onPreDraw(textureId: Int, time: Long, renderRoot: RenderState) {}

    /**
     * No ranges means always active; with range (100, 200), times 100 and 200 are active but 201
     * is not.
     */
    open fun isActiveAt(time: Long): Boolean {
        if (timeRanges.isEmpty()) {
            return true
        }
        return timeRanges.any { time in it.first..it.second }
    }

}
