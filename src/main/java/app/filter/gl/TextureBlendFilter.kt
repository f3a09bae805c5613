/*
 * Base class for two-texture filters. Subclasses bind their overlay to unit 1 with bindTexture,
 * set its placement with setPlacement in onPreDraw, and fill the texture with uploadFile or
 * uploadBitmap. onSizeChanged keeps the output size they need for aspect math.
 */
package app.filter.gl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import app.gles.GlUtils
import app.render.filter.GlFilter
import java.io.File

/**
 * Draws the input with a second texture over it, placed by a centre, scale, rotation and alpha in
 * texture coordinates (premultiplied "over" blending).
 */
abstract class TextureBlendFilter(fragmentShader: String = BLEND_FRAGMENT_SHADER) :
    GlFilter(GlFilter.DEFAULT_VERTEX_SHADER, fragmentShader) {

    companion object {
        /**
         * For each pixel the shader moves into the overlay's own frame: offset from center,
         * rotated back by rotation, divided by scale, then shifted so the centre is 0.5. Outside
         * 0..1 the overlay is transparent, so center 0.5 with scale 0.5 fills the middle half.
         * When useMask is above 0.5, the overlay is multiplied by the mask's red channel, or by
         * its inverse when reverseMask is 1. alpha scales all four channels, keeping the colour
         * premultiplied for the final over.
         */
        const val BLEND_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform sampler2D maskTexture;\n" +
                    "uniform highp vec2 center;\n" +
                    "uniform highp vec2 scale;\n" +
                    "uniform highp float rotation;\n" +
                    "uniform lowp float alpha;\n" +
                    "uniform lowp float useMask;\n" +
                    "uniform lowp float reverseMask;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    highp vec2 d = textureCoordinate - center;\n" +
                    "    highp float c = cos(-rotation);\n" +
                    "    highp float s = sin(-rotation);\n" +
                    "    highp vec2 uv = vec2(c * d.x - s * d.y, s * d.x + c * d.y) / scale + 0.5;\n" +
                    "    lowp vec4 overlay = vec4(0.0);\n" +
                    "    if (uv.x >= 0.0 && uv.x <= 1.0 && uv.y >= 0.0 && uv.y <= 1.0) {\n" +
                    "        overlay = texture2D(inputImageTexture2, uv) * alpha;\n" +
                    "    }\n" +
                    "    if (useMask > 0.5) {\n" +
                    "        lowp float m = texture2D(maskTexture, textureCoordinate).r;\n" +
                    "        overlay *= mix(m, 1.0 - m, reverseMask);\n" +
                    "    }\n" +
                    "    gl_FragColor = overlay + base * (1.0 - overlay.a);\n" +
                    "}"
    }

    /**
     * Zero until the first onSizeChanged; ImageOverlayFilter guards its aspect division against
     * that.
     */
    protected var outputWidth = 0
    protected var outputHeight = 0

    override fun onSizeChanged(width: Int, height: Int) {
        super.onSizeChanged(width, height)
        outputWidth = width
        outputHeight = height
    }

    /** Binds textureId to unit and names it for the sampler uniform. */
    protected fun bindTexture(unit: Int, uniform: String, textureId: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(getUniformLocation(uniform), unit)
        // Leaves unit 0 active, so a later bind that doesn't pick a unit lands on unit 0, not on
        // this one.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    protected fun setPlacement(centerX: Float, centerY: Float, scaleX: Float, scaleY: Float, rotationDegrees: Float, alpha: Float) {
        GLES20.glUniform2f(getUniformLocation("center"), centerX, centerY)
        GLES20.glUniform2f(getUniformLocation("scale"), scaleX, scaleY)
        // Converts degrees to radians for the shader: 90 becomes about 1.571.
        GLES20.glUniform1f(getUniformLocation("rotation"), Math.toRadians(rotationDegrees.toDouble()).toFloat())
        GLES20.glUniform1f(getUniformLocation("alpha"), alpha)
    }

    /**
     * Puts the image of file into textureId (made when 0) and returns the texture; returns
     * textureId unchanged when the file cannot be decoded.
     */
    protected fun uploadFile(textureId: Int, file: File?): Int {
        // A null file is handled like an undecodable one, so the texture keeps its previous image.
        val bitmap = file?.let { BitmapFactory.decodeFile(it.absolutePath) } ?: return textureId
        // texImage2D copies the pixels into GL, so the bitmap can be recycled right after.
        return uploadBitmap(textureId, bitmap).also { bitmap.recycle() }
    }

    protected fun uploadBitmap(textureId: Int, bitmap: Bitmap): Int {
        // 0 means there is no texture yet. Otherwise the existing one is refilled, letting a frame
        // sequence reuse one texture.
        if (textureId == 0) return GlUtils.createTexture(bitmap)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        // Unbinds so later GL calls on unit 0 don't touch this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return textureId
    }
}
