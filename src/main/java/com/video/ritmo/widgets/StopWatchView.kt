/*
 * Draws a clock readout as rounded boxes separated by colons: six digits as HH:MM:SS when timer is
 * non-zero, or four as MM:SS when it is 0. setTime splits a number of seconds into the digits
 * array and schedules a redraw, while timer changes the width and so requests a new layout.
 * onMeasure sets digitWidth and digitHeight, onLayout sizes digitRect from them, and onDraw slides
 * that rect along the row to place each box, character and colon.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureMode
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.spToPx

class StopWatchView : View {

    companion object

    /**
     * 0 selects the four-box MM:SS layout; any other value shows hours as well. Only a real change
     * triggers a relayout.
     */
    var timer = 0
    set(value) {
        if (field != value){
            field = value
            requestLayout()
        }
    }

    private val digitSpacing = 4f.dpToPx() //空格宽度

    private val colonSpacing = 14f.dpToPx() //:的宽度

    private val defaultDigitWidth = 18f.dpToPx()
    private val defaultHeight = 24f.dpToPx()

    private val cornerRadius = 2f.dpToPx()

    private val digitRect = RectF()

    private var digitWidth = defaultDigitWidth.toInt()
    private var digitHeight = defaultHeight.toInt()

    private var digitColor = Color.BLACK
    private var colonColor = Color.parseColor("#FF8DF800")

    /**
     * One character per box in HH MM SS order; indices 0 and 1 are skipped when timer is 0.
     */
    private val digits = charArrayOf('0', '0', '0', '0', '0', '0')

    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = ResourcesCompat.getFont(context, R.font.si_yuan_song)
        textSize = 16f.spToPx()
    }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFEEFFD7")
        style = Paint.Style.FILL
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        context.obtainStyledAttributes(attrs, R.styleable.StopWatchView).also {
            timer = it.getInt(R.styleable.StopWatchView_timer, 0)
            colonColor = it.getColor(R.styleable.StopWatchView_colonColor, Color.parseColor("#FF8DF800"))
            digitColor = it.getColor(R.styleable.StopWatchView_digitColor, Color.BLACK)
            boxPaint.color = it.getColor(R.styleable.StopWatchView_boxColor, Color.parseColor("#FFEEFFD7"))
        }.recycle()
    }

    /**
     * Natural width of the whole row, counting boxes, digit gaps and colon gaps; at density 1 with
     * 18 px boxes this is 4*18 + 8 + 14 = 94 for MM:SS and 6*18 + 16 + 28 = 152 for HH:MM:SS.
     */
    private val dstWidth : Float get(){
        return if (timer == 0)
            digitWidth * 4 + 2 * digitSpacing + colonSpacing
        else
            digitWidth * 6 + 4 * digitSpacing + 2 * colonSpacing
    }

    /**
     * The result is at least defaultHeight; only an EXACTLY spec larger than that can raise it, so
     * other modes get the default.
     */
    private fun measureHeight(heightMeasureSpec: Int): Int{
        var height = defaultHeight.toInt()
        if (getMeasureMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
            val measureHeight = getMeasureSize(heightMeasureSpec)
            if (measureHeight > height) height = measureHeight
        }
        return height
    }

    /**
     * Returns the natural row width unless an EXACTLY spec asks for more; a smaller exact size is
     * not honoured.
     */
    private fun measureWidth(widthMeasureSpec: Int, height: Int): Int{
        digitWidth = (height * (defaultDigitWidth / height)).toInt()

        var dstWidth = this.dstWidth
        if (getMeasureMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
            val measureWidth = getMeasureSize(widthMeasureSpec)
            if (measureWidth > dstWidth) dstWidth = measureWidth.toFloat()
        }
        return dstWidth.toInt()
    }

    fun setHours(seconds: Int){
        // Inputs above 86400 seconds are ignored and leave the digits unchanged.
        if (seconds > 24 * 60 * 60) {
            return
        }
        // Each digit is stored as a character by adding 48, the code of '0'; 3725 seconds gives
        // hours 1, stored as '0','1', and the remaining 125 seconds go to the minute and second
        // boxes.
        val hours = seconds / 60 / 60
        digits[0] = (hours / 10 + 48).toChar()
        digits[1] = (hours % 10 + 48).toChar()

        setMinutesAndSeconds(seconds % (60 * 60))
    }

    fun setMinutesAndSeconds(seconds: Int){
        if (seconds > 60 * 60){
            return
        }
        // 125 seconds gives minutes 2 and s 5, stored as '0','2','0','5'; postInvalidate lets this
        // be called from any thread.
        val minutes = seconds / 60
        val s = seconds % 60

        digits[2] = (minutes / 10 + 48).toChar()
        digits[3] = (minutes % 10 + 48).toChar()
        digits[4] = (s / 10 + 48).toChar()
        digits[5] = (s % 10 + 48).toChar()

        postInvalidate()
    }

    fun setTime(seconds: Int) = setHours(seconds)

    override fun onDraw(canvas: Canvas) {
        var xOffset = 0f
        // openAt centres the natural row width horizontally and openY centres the boxes
        // vertically; with timer 0 the first drawn box is index 2, so its x subtracts two box
        // widths.
        val openAt = (width - dstWidth) * 0.5f
        val openY = (height - digitHeight) * 0.5f
        digits.forEachIndexed { index, c ->
            val x: Float
            if (timer == 0){
                if (index < 2) return@forEachIndexed
                x = digitWidth * (index - 2) + openAt + xOffset
            }
            else{
                x = digitWidth * index + openAt + xOffset
            }
            // digitRect already has the box size from onLayout; offsetTo only moves it.
            digitRect.offsetTo(x, openY)
            canvas?.drawRoundRect(digitRect, cornerRadius, cornerRadius, boxPaint)

            digitPaint.color = digitColor
            val s = c.toString()
            val dstX = x + (digitRect.width() - digitPaint.measureText(s))/2
            // A baseline at height/2 minus the mean of descent and ascent puts the glyph's
            // vertical centre on the view's middle line.
            canvas?.drawText(
                s,
                dstX,
                height / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2,
                digitPaint
            )

            // Boxes 1 and 3 are followed by a colon drawn centred in the colonSpacing gap; the
            // others add digitSpacing, so each box's x includes every gap before it.
            xOffset += if (index != 1 && index != 3){
                digitSpacing
            }
            else{
                digitPaint.color = colonColor
                canvas?.drawText(
                    ":",
                    digitRect.right + (colonSpacing - digitPaint.measureText(":"))/2,
                    height / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2,
                    digitPaint
                )
                colonSpacing
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Sized from the dimensions onMeasure stored; onDraw depends on this size before it
        // positions any box.
        digitRect.set(0f, 0f, digitWidth.toFloat(), digitHeight.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is measured first because measureWidth takes it as input.
        digitHeight = measureHeight(heightMeasureSpec)
        val width = measureWidth(widthMeasureSpec, digitHeight)
        setMeasuredDimension(width, digitHeight)
    }
}
