/*
 * Builds a tab from an optional icon, a white centred title and an indicator image below it. All
 * three are created in the constructor and placed by hand. Styled attributes supply the checked
 * state, the title and the icon. The icon drawable is set in a posted runnable, so the first
 * measure and layout see no icon and use the title-only branches. The checked property toggles the
 * indicator and dims the whole view. onMeasure must size the children before onLayout reads their
 * measured sizes.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.utils.measureAtMost
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.utils.setInvisible
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.base.widgets.CustomViewGroup

@Suppress("unused", "MemberVisibilityCanBePrivate", "CanBeParameter")
class TabItemView : CustomViewGroup {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        icon = AppCompatImageView(getContext()).also { addView(it) }
        title = ThemeTextView(context).apply {
            setTextSize(18f)
            setTextColor(Color.WHITE)
            setGravity(Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL)
            addView(this)
        }
        indicator = AppCompatImageView(getContext()).apply {
            setImageResource(R.drawable.ic_tab_indicator)
            setInvisible(this)
            addView(this)
        }
        // Runs after the three children are added, because it writes into the title and posts the
        // icon.
        loadAttributes(context, attrs)
    }

    /**
     * Side length in pixels given to the icon in onMeasure; a new value takes effect on the next
     * measure pass.
     */
    var iconSize = dpToPx(20f).toInt()
    private val gap = dpToPx(2f).toInt()
    private val icon: AppCompatImageView
    private val title: ThemeTextView
    private val indicator: AppCompatImageView

    var checked = false
        set(newChecked) {
            // Only a real change acts, so assigning the current value again leaves indicator
            // visibility and alpha untouched.
            if (field != newChecked) {
                field = newChecked
                if (newChecked) {
                    setVisible(indicator)
                    alpha = 1f
                } else {
                    setInvisible(indicator)
                    alpha = 0.3f
                }
            }
        }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.TabItemView).apply {
            // Set directly because the checked setter only acts on a change. With the default
            // false read below, the setter does nothing, and the dimmed 0.3 alpha would otherwise
            // never be applied.
            alpha = 0.3f
            // The numbers 1, 2 and 0 are positions in the TabItemView styleable array; each
            // getter's second argument is the value used when the attribute is absent.
            checked = getBoolean(1, false)
            val title = getString(2)
            setTitle(title ?: "")
            val drawable = getDrawable(0)
            if (drawable != null) {
                post {
                    icon.setImageDrawable(drawable)
                }
            }
            recycle()
        }
    }

    /**
     * With an icon, icon plus gap plus title are centred as one row, and the left edge is clamped
     * at 0. For example, width 200, icon 40, title 100 and gap 4 give icon x 28 and title x 72.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // 如果有图标
        if (icon.drawable != null) {
            // 重新布局
            layoutAt(
                    view = icon,
                    x = ((width - icon.measuredWidth - title.measuredWidth - gap) / 2).coerceAtLeast(0),
                    y = (height - icon.measuredHeight) / 2
            )
            // The title starts gap pixels after the icon's right edge, so it follows the icon even
            // when the clamp moved it.
            layoutAt(
                    view = title,
                    x = icon.right + gap,
                    y = (height - title.measuredHeight) / 2
            )
        } else {
            // 重新布局
            layoutAt(
                    view = title,
                    x = (width - title.measuredWidth) / 2,
                    y = (height - title.measuredHeight) / 2
            )
        }
        // The indicator is centred horizontally with its top on the title's bottom, whichever
        // branch placed the title.
        layoutAt(
                view = indicator,
                x = (width - indicator.measuredWidth) / 2,
                y = title.bottom
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 如果有图标
        if (icon.drawable != null) {
            // The icon is forced to an iconSize square only when it has a drawable; the layout
            // ignores the icon otherwise.
            measureExactly(
                    view = icon,
                    width = iconSize,
                    height = iconSize
            )
        }
        // The title and indicator are given this view's own specs, so each may take up to the
        // space offered to the tab.
        measureAtMost(
                view = title,
                widthMeasureSpec = widthMeasureSpec,
                heightMeasureSpec = heightMeasureSpec
        )
        measureAtMost(
                view = indicator,
                widthMeasureSpec = widthMeasureSpec,
                heightMeasureSpec = heightMeasureSpec
        )
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setTitle(resourceId: Int) {
        title.setText(resourceId)
    }

}
