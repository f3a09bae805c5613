/*
 * Draws frames written into an external texture through a swappable GlFilter on the GLSurfaceView
 * render thread. onSurfaceCreated makes the texture and hands a Surface over its SurfaceTexture to
 * the surface callback, and onFrameAvailable raises a flag under the renderer's lock. onDrawFrame
 * drains queued tasks, calls updateTexture once if the flag is set, clears, and draws when the
 * filter is active at timestamp.
 */
package gl.render

import android.graphics.SurfaceTexture
import android.graphics.SurfaceTexture.OnFrameAvailableListener
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.Surface
import app.gl.util.setTexParameters
import app.media.ThreadUtils
import app.render.filter.GlFilter
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import java.util.LinkedList
import render.SurfaceRenderer

class GlRenderer : GLSurfaceView.Renderer, OnFrameAvailableListener {
    private var surfaceCallback: SurfaceRenderer? = null
    /**
     * Guarded by this; raised by onFrameAvailable and consumed by onDrawFrame.
     */
    private var frameAvailable = false
    private var externalTexture: ExternalTexture? = null

    /**
     * Volatile so a value written on another thread reaches onDrawFrame.
     */
    @Volatile
    var timestamp = 0L
    /**
     * Guarded by its own monitor and drained in FIFO order at the start of each frame.
     */
    private val pendingTasks = LinkedList<Runnable>()
    private var textureId = -1

    private var currentFilter = GlFilter()
    private val renderState = RenderState()

    fun queueEvent(runnable: Runnable) {
        synchronized(pendingTasks) {
            pendingTasks.add(runnable)
        }
    }

    fun releaseResources() {
        externalTexture?.release()
        currentFilter.release()
        renderState.reset()
    }

    fun setFilter(filter: GlFilter) {
        queueEvent {
            currentFilter.release()
            currentFilter = filter
            filter.init()
            // Uses the size last stored in RenderState, which is 0 by 0 before the first
            // onSurfaceChanged.
            currentFilter.onSizeChanged(renderState.viewWidth, renderState.viewHeight)
        }
    }

    fun setFilterWithCallback(filter: GlFilter, updateCallback: () -> Unit) {
        queueEvent {
            currentFilter.release()
            currentFilter = filter
            filter.init()
            currentFilter.onSizeChanged(renderState.viewWidth, renderState.viewHeight)
            // Hands updateCallback to ThreadUtils.postToMain only after the new filter is
            // initialised and sized.
            ThreadUtils.postToMain(updateCallback)
        }
    }

    fun setSurfaceCallback(surfaceCallback: SurfaceRenderer) {
        this.surfaceCallback = surfaceCallback
    }


    override fun onDrawFrame(gl: GL10?) {
        synchronized(pendingTasks) {
            // Tasks run while the queue lock is held; a task that calls queueEvent re-enters the
            // same monitor, and its new task runs in this same loop.
            while (pendingTasks.isNotEmpty()) {
                pendingTasks.poll()?.run()
            }
        }
        synchronized(this) {
            if (frameAvailable) {
                externalTexture?.updateTexture()
                frameAvailable = false
            }
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        // When the filter is inactive, the frame stays cleared to the black set in
        // onSurfaceCreated.
        if (currentFilter.isActiveAt(timestamp)) {
            currentFilter.draw(
                textureId,
                timestamp,
                renderState.vertexBuffer,
                renderState.textureBuffer,
                renderState
            )
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        synchronized(this) {
            frameAvailable = true
        }
        // The callback's onSurfaceCreated is called on every new frame, not once.
        surfaceCallback?.onSurfaceCreated()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        renderState.setViewSize(width, height)
        currentFilter.onSizeChanged(width, height)
        gl?.let { surfaceCallback?.onSurfaceChanged(it, width, height) }
    }

    override fun onSurfaceCreated(unused: GL10?, config: EGLConfig?) {
        // Runs for each new GL context; reset releases the RenderState filters before new objects
        // are made.
        renderState.reset()
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        externalTexture = ExternalTexture(textureId).apply {
            frameListener = this@GlRenderer
            // setup texture
            GLES20.glBindTexture(textureTarget, textureId)
            setTexParameters(textureTarget, GLES20.GL_LINEAR, GLES20.GL_NEAREST)
            // Marks this texture as current, so RenderState.draw sends it to its overlay filter.
            renderState.currentId = textureId
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        renderState.prepare()
        currentFilter.init()
        val surface = Surface(externalTexture!!.surfaceTexture)
        surfaceCallback?.setSurface(surface)

        synchronized(this) {
            frameAvailable = false
        }
    }
}
