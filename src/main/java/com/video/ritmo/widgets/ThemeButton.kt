/*
 * Draws a clickable button as a rounded rectangle in the paint colour, with an optional icon and a
 * label centred side by side on top. The constructor creates both children and reads styled
 * attributes for text size, colours, text, radius, gap and an optional shadow. A shadow adds
 * shadowPadding on every side of the measured size and insets the drawn rectangle by the same
 * amount. onMeasure measures the children, derives this view's size from them, then makes the icon
 * a square scaled to the final height. onLayout reads those sizes and fills bounds, which onDraw
 * paints.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureMode
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.utils.makeAtMostSpec
import com.video.ritmo.base.utils.measureAtMost
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.widgets.CustomViewGroup
import kotlin.math.max

@Suppress("unused")
class ThemeButton : CustomViewGroup {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        icon = ImageView(context).also { addView(it) }
        label = ThemeTextView(context).also {
            // This size is replaced below by the attribute size, which is read in pixels.
            it.setTextSize(18f)
            it.gravity = Gravity.CENTER
            it.setTextColor(Color.BLACK)
            addView(it)
        }
        isClickable = true
        // The numbers passed to the getters are positions in the ThemeButton styleable array; each
        // second argument is the default when the attribute is absent.
        context.obtainStyledAttributes(attrs, R.styleable.ThemeButton).apply {
            val iconDrawable = getDrawable(2)
            if (iconDrawable != null) {
                // Posted, so the icon stays empty through the first measure and layout, and the
                // label-only branches apply until the runnable runs.
                post {
                    icon.setImageDrawable(iconDrawable)
                }
            }
            // 设置标签字体大小
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(7, dpToPx(18f)))
            // 设置标签字体颜色
            label.setTextColor(getColor(6, Color.BLACK))
            // 设置标签文字
            label.text = getString(5)
            // 设置圆角半径
            radius = getDimension(4, dpToPx(26f))
            // 设置背景颜色
            paint.color = getColor(0, "#F7F800".toColorInt())
            // 设置图标与标签之间的间距
            gap = getDimension(3, dpToPx(8f))
            // 设置阴影是否可用
            shadowEnabled = getBoolean(1, false)
            // 如果需要阴影
            if (shadowEnabled) {
                // 设置阴影范围
                paint.setShadowLayer(4f, 0f, 0f, "#80000000".toColorInt())
            }
            recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    /**
     * Property initializers run before this secondary constructor's body, so paint, radius, gap
     * and the other defaults already exist when the attributes overwrite them. edgePadding is
     * added only above and below the content.
     */
    private val edgePadding = dpToPx(2f)
    private var gap = dpToPx(8f)
    /**
     * The inset applied on each side when shadowEnabled is true; see shadowPadding.
     */
    private var shadowSize = dpToPx(2f).toInt()
    /**
     * The fraction of the inner height used as the icon's side; setIconScaled changes it.
     */
    private var iconScale = 0.67f
    private val icon: ImageView
    private val label: ThemeTextView
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var radius = dpToPx(26f)
        set(value) {
            field = value
            // Only redraws with the new corners. It does not remeasure, even though measureWidth
            // adds radius to the wrap width.
            postInvalidate()
        }

    private var shadowEnabled = false

    /**
     * Zero without a shadow, so the size and bounds arithmetic then matches a plain button.
     */
    private val shadowPadding: Int
        get() = if (shadowEnabled) shadowSize else 0

    override fun onDraw(canvas: Canvas) {
        // The rectangle is drawn before the superclass draws, so it lies underneath.
        canvas?.drawRoundRect(
                bounds, radius, radius, paint
        )
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Bounds are inset by shadowPadding so the paint's shadow layer has room. For example, 200
        // by 60 with a 4 px shadow gives bounds from 4,4 to 196,56.
        super.onLayout(changed, left, top, right, bottom)
        // 更新矩形
        bounds.set(
                shadowPadding.toFloat(),
                shadowPadding.toFloat(),
                width.toFloat() - shadowPadding,
                height.toFloat() - shadowPadding
        )
        // 如果有图标
        if (icon.drawable != null) {
            // 重新布局
            layoutAt(
                    view = icon,
                    x = (width - (icon.measuredWidth + label.measuredWidth + gap.toInt())) / 2,
                    y = (height - icon.measuredHeight) / 2
            )
            // The label starts after the icon's right edge plus the gap truncated to whole pixels.
            layoutAt(
                    view = label,
                    x = icon.right + gap.toInt(),
                    y = (height - label.measuredHeight) / 2
            )
        } else {
            // 重新布局
            layoutAt(
                    view = label,
                    x = (width - label.measuredWidth) / 2,
                    y = (height - label.measuredHeight) / 2
            )
        }
    }

    /**
     * The icon and the label are measured at-most first because measureWidth and measureHeight
     * read their measured sizes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 提前测量图标
        icon.measure(
                makeAtMostSpec(getMeasureSize(widthMeasureSpec)),
                makeAtMostSpec(getMeasureSize(heightMeasureSpec))
        )
        // 测量文字
        measureAtMost(
                view = label,
                widthMeasureSpec = widthMeasureSpec,
                heightMeasureSpec = heightMeasureSpec
        )
        // 设置测量尺寸
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
        // 如果有图标
        if (icon.drawable != null) {
            // For example, measuredHeight 100 and shadowPadding 4 give 92 × 0.67 = 61.64,
            // truncated to a 61-pixel square. This runs after setMeasuredDimension, so the final
            // icon size does not change the height, which came from the icon's at-most size.
            val iconSize = ((measuredHeight - shadowPadding * 2) * iconScale).toInt()
            measureExactly(
                    view = icon,
                    width = iconSize,
                    height = iconSize
            )
        }
    }

    /**
     * Any other mode wraps the taller child plus edgePadding top and bottom; the spec's size is
     * not applied as a cap.
     */
    private fun measureHeight(measureSpec: Int): Int {
        return when (getMeasureMode(measureSpec)) {
            // An exact size still grows by twice shadowPadding, so 48 with a 4-pixel shadow
            // becomes 56.
            MeasureSpec.EXACTLY ->
                getMeasureSize(measureSpec) + shadowPadding * 2
            else ->
                (max(icon.measuredHeight, label.measuredHeight) + edgePadding * 2).toInt() + shadowPadding * 2
        }
    }

    /**
     * The wrap width adds radius once to the icon, label and gap widths, and the gap counts even
     * without an icon. For example, radius 52, icon 30, label 100 and gap 16 give 198 before the
     * shadow is added.
     */
    private fun measureWidth(measureSpec: Int): Int {
        return when (getMeasureMode(measureSpec)) {
            MeasureSpec.EXACTLY ->
                getMeasureSize(measureSpec) + shadowPadding * 2
            else ->
                (radius + icon.measuredWidth + label.measuredWidth + gap).toInt() + shadowPadding * 2
        }
    }

    /**
     * Does nothing without an icon. Otherwise it clears the icon in a posted runnable and requests
     * layout so the label-only branches and sizes apply.
     */
    fun scheduleIconClear() {
        if (icon.drawable == null) {
            return
        }
        post {
            icon.setImageDrawable(null)
            requestLayout()
        }
    }

    /**
     * 设置图标
     * @param resourceId Int
     */
    fun setIcon(@DrawableRes resourceId: Int) {
        // Posted like the constructor's icon, so it runs after runnables already queued;
        // requestLayout makes onMeasure size the new drawable.
        post {
            icon.setImageDrawable(ResourcesCompat.getDrawable(resources, resourceId, null))
            requestLayout()
        }
    }

    fun setIconScaled(@DrawableRes resourceId: Int, scale: Float) {
        // The scale is stored at once but only affects the icon in the next measure pass, which
        // the posted setIcon requests.
        iconScale = scale
        setIcon(resourceId)
    }

    /**
     * 设置文字
     * @param text String
     */
    fun setText(text: String) {
        label.text = text
        // Layout is requested because the label's size feeds measureWidth and measureHeight.
        requestLayout()
    }

    /**
     * 设置图标内边距
     * @param left Int
     * @param top Int
     * @param right Int
     * @param bottom Int
     */
    fun setIconPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        icon.setPadding(left, top, right, bottom)
    }

}
