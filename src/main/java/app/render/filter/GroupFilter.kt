/*
 * Chains child filters by rendering each active one into one of two framebuffers in turn, feeding
 * its texture to the next. The final texture is drawn through renderRoot into the target bound
 * before, and init, release and resize propagate to every child.
 */
package app.render.filter

import app.gl.QuadTextures
import app.gl.QuadVertices
import gl.render.FrameBuffer
import gl.render.RenderState

class GroupFilter : GlFilter {

    private val filters = mutableListOf<GlFilter>()

    /**
     * The body runs after the property initializers, so vertexBuffer already exists although it is
     * declared below.
     */
    constructor(flip: Boolean = true) : super() {
        if (flip) {
            vertexBuffer.flipVertically()
        }
    }

    private val fbo = FrameBuffer()
    private val swapFbo = FrameBuffer()
    private val vertexBuffer = QuadVertices()
    private var previousFbo: FrameBuffer? = null
    override fun onFboBound(fbo: FrameBuffer) {
        super.onFboBound(fbo)
        previousFbo = fbo
    }

    override fun init() {
        super.init()
        filters.forEach { it.init() }
    }

    override fun release() {
        super.release()
        previousFbo = null
        fbo.release()
        swapFbo.release()
        filters.forEach { it.release() }
    }

    override fun draw(textureId: Int, time: Long, vertexBuf: QuadVertices, textureBuf: QuadTextures, renderRoot: RenderState) {
        if (filters.isEmpty()) {
            return
        }
        // A single child draws straight into the current target, skipping the framebuffers.
        if (filters.size == 1) {
            val filter = filters.first()
            if (filter.isActiveAt(time).not()) {
                return
            }
            filter.draw(textureId, time, vertexBuf, textureBuf, renderRoot)
            return
        }
        var textureId = textureId
        var target = fbo
        var spare = swapFbo
        var output = fbo
        fbo.bind()
        // With active children A, B and C: A draws into fbo, B samples it into swapFbo, C samples
        // that into fbo, leaving output as fbo.
        filters.forEach { filter ->
            if (filter.isActiveAt(time)) {
                target.bind()
                filter.onFboBound(target)
                filter.draw(textureId, time, vertexBuf, textureBuf, renderRoot)
                textureId = target.getTextureId()
                output = target
                target = spare
                spare = output
            }
        }
        if (previousFbo != null) {
            previousFbo?.bind()
        } else {
            fbo.unbind()
        }

        // Uses this group's own vertex buffer, flipped by default, instead of vertexBuf.
        renderRoot.draw(output.getTextureId(), time, vertexBuffer, textureBuf)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        super.onSizeChanged(width, height)
        filters.forEach { it.onSizeChanged(width, height) }
        fbo.resize(width, height)
        swapFbo.resize(width, height)
    }

    fun addFilter(filter: GlFilter) {
        filters.add(filter)
    }
}
