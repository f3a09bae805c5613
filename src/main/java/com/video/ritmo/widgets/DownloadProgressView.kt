/*
 * Strokes a white rounded-rectangle outline whose drawn length follows progress, read as a
 * fraction of the full outline. onSizeChanged rebuilds the closed path and measures its length
 * once per size. onDraw copies the leading progress share of that length into progressPath and
 * strokes it. The outline starts on the top edge just after the top-left corner and runs
 * clockwise.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import com.video.ritmo.R

class DownloadProgressView : View {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var pathMeasure: PathMeasure? = null

    private val path = Path()
    private val progressPath = Path()

    private var pathLength = 0f

    private var cornerRadius = 0f

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.change_6px) * 1f

        cornerRadius = context.resources.getDimensionPixelSize(R.dimen.change_18px) * 1f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The right and bottom edges are inset by half the stroke width so the stroke stays inside
        // the view. For example, a width of 200 with a stroke of 6 puts the path at 197, and the
        // stroke covers 194 to 200.
        buildRoundRect(
                w - paint.strokeWidth / 2f,
                h - paint.strokeWidth / 2f
        )

        val pathMeasure = PathMeasure(path, true)
        pathLength = pathMeasure.length

        this.pathMeasure = pathMeasure
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // At zero nothing is drawn.
        if (progress == 0f) return

        progressPath.reset()
        // For example, a length of 400 and progress 0.25 copy the first 100 px, which lie along
        // the top edge.
        pathMeasure?.getSegment(0f, pathLength * progress, progressPath, true)
        canvas.drawPath(progressPath, paint)
    }

    private fun buildRoundRect(width: Float, height: Float) {
        val r = cornerRadius
        val lineWidth = paint.strokeWidth / 2f

        // The path runs along the top, right, bottom and left edges, joined by four arcs that each
        // sweep 90 degrees clockwise. Passing false keeps each arc connected to the line before
        // it.
        path.also { it.reset() }.also {
            it.moveTo(r, lineWidth)
            it.lineTo(width - r, lineWidth)

            it.arcTo(width - r * 2, lineWidth, width, r * 2f, -90f, 90f, false)

            it.lineTo(width, r)

            it.arcTo(width - r * 2, height - r * 2, width, height, 0f, 90f, false)

            it.lineTo(r, height)

            it.arcTo(lineWidth, height - r * 2, r * 2, height, 90f, 90f, false)

            it.lineTo(lineWidth, r)

            it.arcTo(lineWidth, lineWidth, r * 2, r * 2, 180f, 90f, false)
        }
    }
}
