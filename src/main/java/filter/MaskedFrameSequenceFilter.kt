/*
 * init uploads every extra lookup image once. onPreDraw then picks the mask frame for the current
 * time, uploads it only when the frame file changes, and sets the shader's uniforms. release frees
 * all these textures.
 */
package filter

import app.filter.gl.FrameSequenceFilter
import app.gles.GlUtils
import app.obnetro.FrameAnimation
import app.obnetro.MaskedFrameEffect
import app.obnetro.TextureFrameData
import gl.render.RenderState
import template.ClipConfig
import java.io.File

/**
 * A frame sequence cut out by a mask sequence inside the mask's time limits, with lookup textures
 * bound for a custom shader (inputImageTexture3, inputImageTexture4 ...).
 */
class MaskedFrameSequenceFilter(
    config: ClipConfig,
    animation: FrameAnimation?,
    private val mask: MaskedFrameEffect?,
    private val extraFiles: List<TextureFrameData>,
    shaderPath: String?
) : FrameSequenceFilter(config, animation, shaderPath) {

    private var maskTexture = 0
    private var maskFile: File? = null
    private val extraTextures = IntArray(extraFiles.size)

    override fun init() {
        super.init()
        // Forgetting the last file makes the first draw after init upload the mask again.
        maskFile = null
        extraFiles.forEachIndexed { i, data -> extraTextures[i] = uploadFile(0, File(data.texturePath)) }
    }

    override fun release() {
        super.release()
        GlUtils.deleteTexture(maskTexture)
        maskTexture = 0
        extraTextures.forEachIndexed { i, id -> GlUtils.deleteTexture(id); extraTextures[i] = 0 }
    }

    override fun onPreDraw(textureId: Int, time: Long, renderRoot: RenderState) {
        super.onPreDraw(textureId, time, renderRoot)
        val source = mask?.getFrameSource()
        // Outside the mask's time limits, both ends included, no mask texture is bound and useMask
        // is 0.
        val active = source != null && time in mask.getLimitStartTime()..mask.getLimitEndTime()
        if (active) {
            // The frame index comes from the time since the limit's start: a start of 1000, fps of
            // 25 and time of 1400 give (400 × 25) / 1000 = 10.
            val index = ((time - mask!!.getLimitStartTime()) * mask.getImageFrameFps() / 1000).toInt()
            val file = source!!.getFile(index, false)
            if (file != maskFile) {
                maskTexture = uploadFile(maskTexture, file)
                maskFile = file
            }
            bindTexture(2, "maskTexture", maskTexture)
        }
        // Both flags are set on every draw, so the shader never keeps an earlier frame's values.
        android.opengl.GLES20.glUniform1f(getUniformLocation("useMask"), if (active) 1f else 0f)
        android.opengl.GLES20.glUniform1f(getUniformLocation("reverseMask"), if (mask?.isReverseAlpha() == true) 1f else 0f)
        // Extra image i goes to unit 3 + i as uniform inputImageTexture(3 + i), so the first goes
        // to unit 3 as inputImageTexture3.
        extraTextures.forEachIndexed { i, id -> bindTexture(3 + i, "inputImageTexture${3 + i}", id) }
    }
}
