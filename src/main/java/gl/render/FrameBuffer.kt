/*
 * Call resize before the first bind, because the textures are made at the stored width and height,
 * which start at 0. A filter binds, draws, then calls getTextureId to take its output; unbind
 * sends drawing back to the default target. release frees the GL objects, and the next bind makes
 * them again.
 */
package gl.render

import android.opengl.GLES20
import app.gles.GlUtils

/**
 * An offscreen target with two textures that take turns. While it is bound, getTextureId hands out
 * the texture just drawn and points the target at the other one, so the next filter can sample the
 * previous output while it draws; when it is not bound, getTextureId returns the last output.
 */
class FrameBuffer {
    companion object {
        /** The FrameBuffer bound last on this GL thread, null for the default target. */
        private var bound: FrameBuffer? = null
    }

    private var framebufferId = 0
    private val textures = intArrayOf(0, 0)
    private var writeIndex = 0
    private var outputIndex = 0
    private var width = 0
    private var height = 0

    fun resize(width: Int, height: Int) {
        // The same size keeps the textures; any other size frees them so that the next bind makes
        // new ones.
        if (width == this.width && height == this.height) return
        release()
        this.width = width
        this.height = height
    }

    fun bind() {
        if (framebufferId == 0) create()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
        attach(textures[writeIndex])
        GLES20.glViewport(0, 0, width, height)
        bound = this
    }

    fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        bound = null
    }

    fun getTextureId(): Int {
        // While writing to texture 0, a call makes 0 the output and attaches 1, so the next filter
        // samples 0 while it draws into 1.
        if (bound === this) {
            outputIndex = writeIndex
            writeIndex = 1 - writeIndex
            attach(textures[writeIndex])
        }
        // When the buffer is not bound, there is no swap: the last output comes back, or 0 before
        // anything was made.
        return textures[outputIndex]
    }

    fun release() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(framebufferId), 0)
            GLES20.glDeleteTextures(2, textures, 0)
        }
        framebufferId = 0
        textures[0] = 0
        textures[1] = 0
        if (bound === this) bound = null
    }

    private fun create() {
        val ids = IntArray(1)
        GLES20.glGenFramebuffers(1, ids, 0)
        framebufferId = ids[0]
        textures[0] = GlUtils.createTexture(null, width, height)
        textures[1] = GlUtils.createTexture(null, width, height)
    }

    private fun attach(textureId: Int) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, textureId, 0)
    }
}
