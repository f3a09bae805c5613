/*
 * Stacks a full-size HomeBannerView and a BannerIndicator inside a CustomViewGroup. Each child is
 * sized and placed by measure and layout listener objects registered in the constructor. The
 * banner is added first, so the indicator, added later, draws above it. A page listener on the
 * banner passes each selected page to the indicator, which keeps the indicator in step with
 * swipes.
 */
package com.video.ritmo.ui.home.banner

import android.content.Context
import android.util.AttributeSet
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.utils.measureExactlyBySpec
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.BannerIndicator

class HomeBannerItemView : CustomViewGroup {
    val homeBanner: HomeBannerView
    val indicator: BannerIndicator

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        homeBanner = HomeBannerView(context).also {
            addView(it)
            measureListeners.add(BannerMeasurer(it))
            layoutListeners.add(BannerLayouter(it, this))
        }

        // Created after homeBanner because it registers its page listener on that banner.
        indicator = BannerIndicator(context).also {
            homeBanner.addBannerPageListener(IndicatorPageListener(it))
            addView(it)
            measureListeners.add(IndicatorMeasurer(it, this))
            layoutListeners.add(IndicatorLayouter(it, this))
        }
    }

    /**
     * Tells any caller that queries this view that it cannot scroll horizontally, in either
     * direction.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }

    /**
     * Only page selection moves the indicator; scroll progress is ignored.
     */
    private class IndicatorPageListener(val indicator: BannerIndicator) : HomeBannerView.BannerPageListener {
        override fun onPageSelected(banner: HomeBannerView, position: Int) {
            indicator.setSelected(position)
        }

        override fun onPageScrolled(banner: HomeBannerView, position: Int, positionOffsetPixels: Int) {}
    }

    private class BannerMeasurer(val view: HomeBannerView) : CustomViewGroup.MeasureListener {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            view.measureExactlyBySpec(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private class BannerLayouter(val view: HomeBannerView, val owner: HomeBannerItemView) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            view.layout(0, 0, owner.width, owner.height)
        }
    }

    private class IndicatorMeasurer(val view: BannerIndicator, val owner: HomeBannerItemView) : CustomViewGroup.MeasureListener {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            view.measureExactly(
                owner.width,
                10f.dpToPx().toInt()
            )
        }
    }

    /**
     * Pins the indicator 12 dp above the bottom edge, inset 30 dp from the left and 20 dp from the
     * right. For example, at 3 px per dp in a 1080x572 px view with a 30 px tall indicator, it
     * spans x 90 to 1020 and y 506 to 536.
     */
    private class IndicatorLayouter(val view: BannerIndicator, val owner: HomeBannerItemView) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val bottomMargin = 12f.dpToPx().toInt()

            view.layout(
                30f.dpToPx().toInt(),
                owner.height - bottomMargin - view.measuredHeight,
                owner.width - 20f.dpToPx().toInt(),
                owner.height - bottomMargin
            )
        }
    }
}
