package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * A row of dots, one per banner page, with the selected page's dot drawn bright and wide.
 */
class BannerIndicator(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var selectedPosition = 0

    fun setSize(count: Int) {
        this.count = count
        if (selectedPosition >= count) selectedPosition = 0
        invalidate()
    }

    fun setSelected(position: Int) {
        selectedPosition = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A single page needs no indicator.
        if (count <= 1) return
        val dot = height.toFloat()
        var x = 0f
        for (i in 0 until count) {
            val selected = i == selectedPosition
            val dotWidth = if (selected) dot * 2 else dot
            paint.color = if (selected) Color.WHITE else Color.argb(0x66, 0xFF, 0xFF, 0xFF)
            canvas.drawRoundRect(x, 0f, x + dotWidth, dot, dot / 2, dot / 2, paint)
            x += dotWidth + dot
        }
    }
}
