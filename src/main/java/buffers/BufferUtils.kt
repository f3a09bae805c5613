/*
 * Copies float arrays into direct buffers in native byte order for GL calls.
 */
package buffers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object BufferUtils {
    /**
     * A direct buffer in native order holding a copy of values, positioned at 0, as GL reads it.
     */
    fun createFloatBuffer(values: FloatArray): FloatBuffer {
        // 4 bytes per float, e.g. 8 values take 32 bytes.
        val buffer = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        // put leaves the position at the end; moving it back to 0 lets readers see the values.
        buffer.put(values).position(0)
        return buffer
    }
}
