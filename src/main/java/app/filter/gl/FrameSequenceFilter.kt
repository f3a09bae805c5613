/*
 * On each draw, picks the frame file for the video time and uploads it only when it differs from
 * the last one. Placement comes from the key-frame data, or from the full-frame default when there
 * is none.
 */
package app.filter.gl

import app.gles.GlUtils
import app.obnetro.FrameAnimation
import app.video.DirectoryFrameSource
import app.video.FileFrameSource
import app.video.FrameSource
import gl.render.RenderState
import media.util.FileUtils
import template.ClipConfig
import java.io.File

/**
 * Plays the frames of a clip over the input from the clip's start time, moved by the key-frame
 * animation when there is one. A custom fragment shader file replaces the blend shader.
 */
open class FrameSequenceFilter @JvmOverloads constructor(
    private val config: ClipConfig,
    private val animation: FrameAnimation?,
    shaderPath: String? = null
) : TextureBlendFilter(shaderPath?.let { FileUtils.readFileText(it) } ?: BLEND_FRAGMENT_SHADER) {

    // Chosen once from the path: a directory goes to DirectoryFrameSource with config.fps,
    // anything else to FileFrameSource.
    private val frames: FrameSource =
        if (File(config.path).isDirectory) DirectoryFrameSource(File(config.path), config.fps)
        else FileFrameSource(config.path)
    private var frameTexture = 0
    private var frameFile: File? = null

    override fun init() {
        super.init()
        frames.load()
        // Clearing the cached file forces the first draw after init to upload a frame.
        frameFile = null
    }

    override fun release() {
        super.release()
        GlUtils.deleteTexture(frameTexture)
        // Resetting to 0 makes uploadFile create a new texture after a later init.
        frameTexture = 0
        frameFile = null
    }

    override fun onPreDraw(textureId: Int, time: Long, renderRoot: RenderState) {
        super.onPreDraw(textureId, time, renderRoot)
        // At 30 fps, 1000 ms after the clip start shows frame 30.
        val file = frames.getFile(((time - config.startTime) * config.fps / 1000).toInt(), true)
        // When the file is the same as on the last draw, the texture already holds it, so there is
        // no decode or upload.
        if (file != frameFile) {
            frameTexture = uploadFile(frameTexture, file)
            frameFile = file
        }
        bindTexture(1, "inputImageTexture2", frameTexture)
        val transform = animation?.let { transformAt(it, time) }
        // Without an animation the overlay is centred at scale 1, unrotated and opaque, so it
        // covers the whole output.
        setPlacement(
            transform?.positionX ?: 0.5f, transform?.positionY ?: 0.5f,
            transform?.scaleX ?: 1f, transform?.scaleY ?: 1f,
            transform?.rotation ?: 0f, transform?.alpha ?: 1f
        )
    }

    /**
     * The key frame for time: counted from startFrame at frameFps, held on the last one when
     * stopOnFinalFrame is set, else repeated.
     */
    private fun transformAt(animation: FrameAnimation, time: Long) =
        animation.frameData.takeIf { it.isNotEmpty() }?.let { data ->
            val index = (time * animation.frameFps / 1000 - animation.startFrame).toInt().coerceAtLeast(0)
            if (animation.stopOnFinalFrame) data[minOf(index, data.size - 1)] else data[index % data.size]
        }
}
