/*
 * Adds nothing of its own: draw hands the texture, time and quad buffers straight to the render
 * state. The class is open, so subclasses can build on it.
 */
package filter

import app.gl.QuadTextures
import app.gl.QuadVertices
import app.render.filter.GlFilter
import gl.render.RenderState

/**
 * Draws its input unchanged through the render state, which samples the player's external texture
 * and any 2D texture alike; it starts every filter chain.
 */
open class PassThroughFilter : GlFilter() {
    override fun draw(textureId: Int, time: Long, vertexBuf: QuadVertices, textureBuf: QuadTextures, renderRoot: RenderState) {
        renderRoot.draw(textureId, time, vertexBuf, textureBuf)
    }
}
