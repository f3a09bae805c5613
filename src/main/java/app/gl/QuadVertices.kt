/*
 * Keeps a full-screen quad's four corners (bottom-left, bottom-right, top-left, top-right) in an
 * array mirrored into a FloatBuffer; bindPosition points a vertex attribute at the buffer, and
 * flipVertically negates each Y and re-uploads the array.
 */
package app.gl

import android.opengl.GLES20
import buffers.BufferUtils
import java.nio.FloatBuffer

class QuadVertices {
    val vertices = floatArrayOf(
        -1f, -1f, // 左下
        1f, -1f, // 右下
        -1f, 1f, // 左上
        1f, 1f, // 右上
    )

    val vertexBuffer: FloatBuffer = BufferUtils.createFloatBuffer(vertices)

    fun bindPosition(attribLocation: Int) {
        // The put in uploadVertices leaves the position at 8, so it must be reset here; stride 8
        // is two 4-byte floats per vertex.
        vertexBuffer.position(0)
        GLES20.glVertexAttribPointer(
            attribLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer
        )
    }

    fun flipVertically() {
        vertices[1] = -vertices[1] // 左下Y
        vertices[3] = -vertices[3] // 右下Y
        vertices[5] = -vertices[5] // 左上Y
        vertices[7] = -vertices[7] // 右上Y
        uploadVertices() // 同步到缓冲区
    }

    fun uploadVertices() {
        vertexBuffer.position(0)
        vertexBuffer.put(vertices)
    }
}
