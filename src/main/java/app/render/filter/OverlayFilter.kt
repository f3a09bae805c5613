package app.render.filter

import android.opengl.GLES11Ext
import android.opengl.GLES20
import app.gl.QuadTextures
import app.gl.QuadVertices
import gl.render.RenderState

/**
 * Draws the external (SurfaceTexture) texture that the player writes into.
 */
class OverlayFilter : GlFilter(GlFilter.DEFAULT_VERTEX_SHADER, OES_FRAGMENT_SHADER) {
    companion object {
        const val OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}"
    }

    override fun draw(textureId: Int, time: Long, vertexBuf: QuadVertices, textureBuf: QuadTextures, renderRoot: RenderState) {
        if (program == 0) return
        useProgram()
        bindBuffers(vertexBuf, textureBuf)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glUniform1i(textureUniformLocation, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        unbindBuffers()
    }
}
