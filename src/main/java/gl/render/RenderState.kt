/*
 * Holds the view size, the quad and texture coordinate buffers and two filters. A texture id equal
 * to currentId is routed to the overlay filter, and any other id to the plain filter.
 */
package gl.render

import app.gl.QuadVertices
import app.gl.TextureVertices
import app.render.filter.GlFilter
import app.render.filter.OverlayFilter

class RenderState {
    var currentId = 0
    var viewWidth = 0
    var viewHeight = 0
    // init vertex positions
    val vertexBuffer = QuadVertices()
    // init texture coordinates
    val textureBuffer = TextureVertices()
    val filter = GlFilter()
    val overlayFilter = OverlayFilter()


    fun isCurrent(id: Int) = id == currentId

    fun prepare() {
        filter.init()
        overlayFilter.init()
    }

    /**
     * Sets currentId to 0 and releases both filters, so prepare has to run again before drawing.
     */
    fun reset() {
        currentId = 0
        filter.release()
        overlayFilter.release()
    }

    fun draw(
        id: Int, timestamp: Long,
        vertexBuffer: QuadVertices = this.vertexBuffer,
        textureBuffer: TextureVertices = this.textureBuffer,
    ) {
        // -1 marks a texture that has not been generated yet, so nothing is drawn.
        if (id == -1) return
        if (isCurrent(id)) {
            overlayFilter.draw(id, timestamp, vertexBuffer, textureBuffer, this)
        } else {
            filter.draw(id, timestamp, vertexBuffer, textureBuffer, this)
        }
    }

    fun setViewSize(w: Int, h: Int) {
        viewWidth = w
        viewHeight = h
        filter.onSizeChanged(w, h)
        overlayFilter.onSizeChanged(w, h)
    }
}
