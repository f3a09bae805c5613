package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import app.ticket.TicketInfo

/**
 * A coupon ticket: the ticket art behind a title, a large price, the line under the price (struck
 * through when it is an original price) and the small ticket line, stacked and centred.
 */
open class TicketView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView = text(16f)
    val priceView: TextView = text(48f)
    private val subTitleView = text(13f)
    private val subTicketView = text(12f)

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    var titleColor: Int
        get() = titleView.currentTextColor
        set(value) = titleView.setTextColor(value)

    var subTitle: String?
        get() = subTitleView.text?.toString()
        set(value) {
            subTitleView.text = value
        }

    var subTitleDeleteLine: Boolean
        get() = subTitleView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0
        set(value) {
            subTitleView.paintFlags = if (value) {
                subTitleView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                subTitleView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

    var subTicket: String?
        get() = subTicketView.text?.toString()
        set(value) {
            subTicketView.text = value
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setWillNotDraw(false)
        addView(titleView)
        addView(priceView)
        addView(subTitleView)
        addView(subTicketView)
    }

    private fun text(sizeSp: Float) = ThemeTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    fun setTicketDrawable(@DrawableRes resId: Int) {
        background = ResourcesCompat.getDrawable(resources, resId, null)
    }

    fun setInfo(info: TicketInfo) {
        title = info.title
        priceView.text = info.priceText
        subTitle = info.subTitleText
        subTicket = info.subTicket
    }
}
