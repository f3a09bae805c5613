/*
 * Shows a selectable subscription option: three centred text rows (title, price, hint) over a
 * background drawable that changes with the checked state, plus an optional badge in the top-left
 * corner. Each child view registers its own measure and layout callbacks with the parent when its
 * field is initialised, so titleView has to exist before priceView and hintView, whose positions
 * read the bottom of the row above. Changing the checked state recolours every row through
 * updateTextColors and triggers a redraw.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.res.ResourcesCompat
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.utils.makeAtMostSpec
import com.video.ritmo.base.utils.makeExactSpec
import com.video.ritmo.base.widgets.CustomViewGroup

class SubscribeInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomViewGroup(context, attrs, defStyleAttr), SingleSelectedLayout.Checkable {

    /**
     * Only changed through setChecked, which does nothing when the value is unchanged.
     */
    private var checked = false
    private var showHot = false
    var selectedTextColor = Color.BLACK
    var unselectedTextColor = Color.WHITE
    var selectedAlpha = 1.0f
    var unselectedAlpha = 0.59f
    /**
     * Resolved on first use in onDraw rather than at construction; the NONE mode does no locking
     * around the initialisation.
     */
    private val selectedDrawable by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getDrawable(resources, R.drawable.ic_subscribe_selected, null) }
    private val unselectedDrawable by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getDrawable(resources, R.drawable.ic_subscribe_unselected, null) }
    private val hotDrawable by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getDrawable(resources, R.drawable.ic_select_hot, null) }

    private val titleView = ThemeTextView(this.context).apply {
        textSize = 22.9f
        gravity = Gravity.CENTER
    }.also { view ->
        addView(view)
        // Each row is measured at exactly the parent's width, so the centred text of all three
        // rows shares one axis.
        measureListeners.add(CustomViewGroup.OnMeasureListener { widthSpec, _ ->
            view.measure(makeExactSpec(getMeasureSize(widthSpec)), makeAtMostSpec(getMeasureSize(view.highlightColor)))
        })
        layoutListeners.add(CustomViewGroup.OnLayoutListener { _, _, _, _, _ ->
            view.layoutAt(0, (this.height * 0.31f).toInt())
        })
    }

    private val priceView = ThemeTextView(this.context).apply {
        textSize = 16.0f
        gravity = Gravity.CENTER
    }.also { view ->
        addView(view)
        measureListeners.add(CustomViewGroup.OnMeasureListener { widthSpec, _ ->
            view.measure(makeExactSpec(getMeasureSize(widthSpec)), makeAtMostSpec(getMeasureSize(view.highlightColor)))
        })
        layoutListeners.add(CustomViewGroup.OnLayoutListener { _, _, _, _, _ ->
            view.layoutAt(0, titleView.bottom)
        })
    }

    private val hintView = ThemeTextView(this.context).apply {
        textSize = 10.0f
        gravity = Gravity.CENTER
    }.also { view ->
        addView(view)
        measureListeners.add(CustomViewGroup.OnMeasureListener { widthSpec, _ ->
            view.measure(makeExactSpec(getMeasureSize(widthSpec)), makeAtMostSpec(getMeasureSize(view.highlightColor)))
        })
        layoutListeners.add(CustomViewGroup.OnLayoutListener { _, _, _, _, _ ->
            view.layoutAt(0, priceView.bottom + dpToPx(8.0f).toInt())
        })
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubscribeInfoView)
        // Attributes are read by index from the styleable array; each text is null when its
        // attribute is unset.
        titleView.text = typedArray.getString(5)
        priceView.text = typedArray.getString(4)
        hintView.text = typedArray.getString(0)
        setChecked(typedArray.getBoolean(2, false))
        // setChecked only recolours on a change, and checked starts false, so without this a false
        // attribute would leave the rows without the unselected colours.
        if (!isChecked) {
            updateTextColors()
        }
        setShowHot(typedArray.getBoolean(3, false))
        setHintStrike(typedArray.getBoolean(1, false))
        typedArray.recycle()
    }

    /**
     * Applies the colour for the current state to all three rows, but the alpha only to the hint
     * row, so title and price stay opaque. After changing any of the colour or alpha properties,
     * call this to show the new values.
     */
    fun updateTextColors() {
        if (isChecked) {
            titleView.setTextColor(selectedTextColor)
            priceView.setTextColor(selectedTextColor)
            hintView.setTextColor(selectedTextColor)
            hintView.alpha = selectedAlpha
        } else {
            titleView.setTextColor(unselectedTextColor)
            priceView.setTextColor(unselectedTextColor)
            hintView.setTextColor(unselectedTextColor)
            hintView.alpha = unselectedAlpha
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The background is stretched over the whole view and drawn before super.onDraw, so
        // anything painted afterwards ends up on top of it.
        val drawable = if (isChecked) selectedDrawable else unselectedDrawable
        drawable?.apply {
            bounds.set(0, 0, width, height)
            canvas?.apply {
                draw(this)
            }
        }
        super.onDraw(canvas)
        if (showHot) {
            hotDrawable?.apply {
                // The badge is a square half the view's width at the top-left; a 300px wide view
                // gets a 150x150 badge.
                bounds.set(0, 0, width / 2, width / 2)
                canvas?.apply {
                    draw(this)
                }
            }
        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    val isChecked: Boolean
        get() = checked

    /**
     * Part of the Checkable contract used by SingleSelectedLayout; repeated calls with the same
     * value do nothing.
     */
    override fun setChecked(value: Boolean) {
        if (value != checked) {
            checked = value
            updateTextColors()
        }
    }

    fun setHintStrike(strike: Boolean) {
        // Only the strike-through bit is set or cleared; other paint flags such as anti-aliasing
        // are kept.
        if (strike) {
            hintView.paint.flags = hintView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            hintView.paint.flags = hintView.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    fun setHintText(text: String) {
        hintView.text = text
    }

    fun setPriceText(text: String) {
        priceView.text = text
    }

    /**
     * Redraws only on a change, since the badge is painted in onDraw.
     */
    fun setShowHot(show: Boolean) {
        if (show != showHot) {
            showHot = show
            postInvalidate()
        }
    }

    fun setTitleText(text: String) {
        titleView.text = text
    }
}
