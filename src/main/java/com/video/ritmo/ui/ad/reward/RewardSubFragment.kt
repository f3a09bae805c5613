/*
 * Shows a free-reward coupon: the fragment wraps a FreeTicket in a FrameLayout and reports an
 * analytics event once its view exists. FreeTicket fills its inherited TicketView fields once in
 * init. Each layout pass then places an extra icon relative to priceView, and each draw paints
 * that icon over the ticket. The icon therefore lands in the right place only after a layout pass
 * has set its bounds.
 */
package com.video.ritmo.ui.ad.reward

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import app.analytics.Analytics
import app.device.DeviceHelper
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.ui.pay.BasePayFragment
import com.video.ritmo.widgets.TicketView
import kotlin.LazyThreadSafetyMode
import events.AnalyticsEvent

class RewardSubFragment : BasePayFragment() {
    /**
     * Built on first access from onCreateView; LazyThreadSafetyMode.NONE skips locking, which
     * holds while the view is only touched on the main thread.
     */
    private val couponView by lazy(LazyThreadSafetyMode.NONE) { FreeTicket(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FrameLayout(requireContext()).also {
        it.addView(couponView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).also { param ->
            param.setMargins(
                it.resources.getDimension(R.dimen.change_66px).toInt(), 0,
                it.resources.getDimension(R.dimen.change_66px).toInt(), 0,
            )
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent every time onViewCreated runs, so a recreated view reports the show event again.
        Analytics.report(AnalyticsEvent().apply {
            setEventId("f000_ads_jili_show")
            setValue("2")
        })
    }


    class FreeTicket @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : TicketView(context, attrs, defStyleAttr) {
        private var startIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,R.drawable.ic_ad_reward_start, null
        )
        init {
            setTicketDrawable(R.drawable.img_ticket_ad_rward)
            title = context.getString(R.string.unlock_template_for_free)
            titleColor = Color.WHITE
            // The fixed amount 300L is formatted by DeviceHelper.formatPriceWithYen and shown as
            // the original price; subTitleDeleteLine strikes it through against the free price
            // below.
            subTitle = context.getString(
                R.string.pay_origin_price,
                DeviceHelper.formatPriceWithYen(300L)
            )
            subTitleDeleteLine = true
            subTicket = context.getString(R.string.free_ticket)
            priceView.apply {
                paint.typeface = ResourcesCompat.getFont(context, R.font.chromate)
                includeFontPadding = false
                text = context.getString(R.string.free)
                setTextColor(Color.parseColor("#FFF7F800"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 78f)
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Drawn after the ticket so the icon stays on top; it is skipped when the drawable is
            // null.
            startIcon?.draw(canvas)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Pin the icon to the top-right corner of the price text
            startIcon?.apply {
                // The icon is 26 by 36 dp, and its right edge sits 3 dp past priceView.right, so
                // it overhangs the text slightly. At density 1 with priceView.right = 500 and
                // priceView.top = 40, the bounds become left 477, top 31, right 503, bottom 67.
                setBounds(0, 0,26f.dpToPx().toInt(), 36f.dpToPx().toInt())
                bounds.offsetTo(
                    priceView.right - bounds.width() + 3f.dpToPx().toInt(),
                    priceView.top - 9f.dpToPx().toInt())
            }
        }
    }
}
