/*
 * Draws a price as three right-aligned text runs, currency, price and unit, each with its own size
 * and colour, on one baseline near the bottom. A single Paint is reused, so its text size is set
 * before every measureText and drawText. onMeasure sets the width to the three runs together and
 * takes the height straight from the spec.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.spToPx

/**
 * 车票价格 UI
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
class TicketPriceView : View {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The paint already exists here because property initializers run before this
        // constructor's body.
        paint.typeface = ResourcesCompat.getFont(context, R.font.si_yuan_song)
    }

    // 笔头
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 货币
    var currency = ""
    // 货币字体大小
    private var currencySize = spToPx(33.91f)
    // 货币字体颜色
    var currencyColor = Color.BLACK
    // 价格
    var price = ""
    // 价格字体大小
    private var priceSize = spToPx(96.87f)
    // 价格字体颜色
    var priceColor = Color.BLACK
    // 单位
    var unit = ""
    // 单位字体大小
    private var unitSize = spToPx(13.2f)
    // 单位字体颜色
    var unitColor = Color.BLACK
    // 底部偏移量
    private val bottomOffset = dpToPx(2f)

    /**
     * Draws right to left from the view's right edge, each run ending where the one to its right
     * begins. For example, width 300 with unit 20, price 150 and currency 40 wide places them at x
     * 280, 130 and 90, all on the baseline height minus bottomOffset.
     */
    override fun onDraw(canvas: Canvas) {
        // 设置文字尺寸
        paint.textSize = unitSize
        // 设置颜色
        paint.color = unitColor
        // 获取文字尺寸
        val unitWidth = paint.measureText(unit)
        // 绘制文字
        canvas?.drawText(unit, width - unitWidth, height - bottomOffset, paint)
        // 设置文字尺寸
        paint.textSize = priceSize
        // 设置颜色
        paint.color = priceColor
        // 获取文字尺寸
        val priceWidth = paint.measureText(price)
        // 绘制文字
        canvas?.drawText(price, width - unitWidth - priceWidth, height - bottomOffset, paint)
        // 设置文字尺寸
        paint.textSize = currencySize
        // 设置颜色
        paint.color = currencyColor
        // 获取文字尺寸
        val currencyWidth = paint.measureText(currency)
        // 绘制文字
        canvas?.drawText(currency, width - unitWidth - priceWidth - currencyWidth, height - bottomOffset, paint)
    }

    /**
     * The width is the truncated sum of the three run widths, whatever the width spec says. The
     * text properties are plain fields, so a new value appears only after the view is measured and
     * drawn again.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 计算尺寸
        paint.textSize = unitSize
        val unitWidth = paint.measureText(unit)
        paint.textSize = priceSize
        val priceWidth = paint.measureText(price)
        paint.textSize = currencySize
        val currencyWidth = paint.measureText(currency)
        // 测量完成
        setMeasuredDimension((unitWidth + priceWidth + currencyWidth).toInt(), getMeasureSize(heightMeasureSpec))
    }

}
