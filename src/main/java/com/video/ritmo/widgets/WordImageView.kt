/*
 * Draws an optional word centred over whatever image the view shows. The word, its colour and its
 * size come from the view's XML attributes, and setting word later redraws the view. onDraw paints
 * the image first, then the text on top.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import com.video.ritmo.R

/**
 * An image button whose art is a plain placeholder shape: it writes its word (app:word) over the
 * middle of the image, so the button says what it does. Visibility, alpha and clicks are the
 * image view's own.
 */
class WordImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * One paint serves every draw. Centre alignment makes the x passed to drawText the text's
     * middle rather than its left edge.
     */
    private val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    var word: String? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.WordImageView).apply {
            word = getString(R.styleable.WordImageView_word)
            // Black and 12sp are used when the layout gives no colour or size.
            wordPaint.color = getColor(R.styleable.WordImageView_wordColor, Color.BLACK)
            wordPaint.textSize = getDimension(
                R.styleable.WordImageView_wordSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
            )
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no word, only the image is drawn.
        val text = word ?: return
        // The baseline sits so that the text's middle is the view's middle.
        canvas.drawText(text, width / 2f, (height - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint)
    }
}
