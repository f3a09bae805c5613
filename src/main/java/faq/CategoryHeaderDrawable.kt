/*
 * The caller sets the category text and the bounds. draw paints a bar of the text's height at the
 * left edge, with the name after it, both centred on the bounds' middle. Sizes are converted from
 * dp and sp to pixels once, when the drawable is made.
 */
package faq

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.video.ritmo.R

/**
 * The header drawn above the first question of each FAQ category: an accent bar and the category
 * name, centred in the bounds' height.
 */
class CategoryHeaderDrawable(context: Context) : Drawable() {

    private val metrics = context.resources.displayMetrics
    private val barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics)
    private val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics)

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.settings_accent)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.settings_text)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, metrics)
        typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * Empty until setCategory, so only the bar shows.
     */
    private var category = ""

    fun setCategory(category: String) {
        this.category = category
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val centerY = bounds.exactCenterY()
        // The bar is as tall as the text size: with 34px text it runs from 17px above the centre
        // to 17px below it.
        val half = textPaint.textSize / 2
        canvas.drawRect(bounds.left.toFloat(), centerY - half, bounds.left + barWidth, centerY + half, barPaint)
        // ascent is negative and descent positive, so this moves the baseline down by half their
        // sum and centres the glyphs. An ascent of -30 and a descent of 8 put it 11px below the
        // centre.
        val baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(category, bounds.left + barWidth + gap, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        barPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        barPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
