/*
 * Loads the drawable as a bitmap once, makes its texture in init, and on each draw places it at a
 * fixed corner, scaled to keep the image's aspect ratio in the output.
 */
package app.filter.gl

import android.content.Context
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.gles.GlUtils
import gl.render.RenderState

/**
 * Draws a drawable over the bottom-right corner of the input, a quarter of the output wide (the
 * export watermark).
 */
class ImageOverlayFilter(context: Context, @DrawableRes drawableId: Int) : TextureBlendFilter() {
    /**
     * Falls back to decoding the resource when no drawable comes back. If both fail, bitmap stays
     * null and onPreDraw skips the overlay setup.
     */
    private val bitmap = ContextCompat.getDrawable(context, drawableId)?.toBitmap()
        ?: BitmapFactory.decodeResource(context.resources, drawableId)
    private var imageTexture = 0

    override fun init() {
        super.init()
        imageTexture = bitmap?.let { GlUtils.createTexture(it) } ?: 0
    }

    override fun release() {
        super.release()
        GlUtils.deleteTexture(imageTexture)
        imageTexture = 0
    }

    override fun onPreDraw(textureId: Int, time: Long, renderRoot: RenderState) {
        super.onPreDraw(textureId, time, renderRoot)
        val image = bitmap ?: return
        bindTexture(1, "inputImageTexture2", imageTexture)
        val scaleX = 0.25f
        // Example: a 200x100 image in 1080x1920 output gives 0.25*0.5*1080/1920 ≈ 0.07, which is
        // 270x135 px, so the image keeps 2:1.
        val scaleY = if (outputHeight > 0) scaleX * image.height / image.width * outputWidth / outputHeight else scaleX
        val margin = 0.02f
        // Each centre sits half a size in from a 0.02 margin: x = 1 - 0.02 - 0.125 = 0.855.
        setPlacement(1f - margin - scaleX / 2, 1f - margin - scaleY / 2, scaleX, scaleY, 0f, 1f)
    }
}
