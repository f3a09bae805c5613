package app.gl

import android.opengl.GLES20
import buffers.BufferUtils
import java.nio.FloatBuffer

/**
 * Texture coordinates of the full texture, in the vertex order of [QuadVertices].
 */
class QuadTextures {
    val coordinates = floatArrayOf(
        0f, 0f,
        1f, 0f,
        0f, 1f,
        1f, 1f,
    )

    val textureBuffer: FloatBuffer = BufferUtils.createFloatBuffer(coordinates)

    fun bindTextureCoord(attribLocation: Int) {
        textureBuffer.position(0)
        GLES20.glVertexAttribPointer(attribLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer)
    }
}
