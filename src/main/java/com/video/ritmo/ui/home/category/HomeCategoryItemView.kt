/*
 * Lays out a category row: a 24 dp icon at the top left, a title beside it, and a horizontal
 * RecyclerView of videos filling the space below. Each child gets a measure listener and a layout
 * listener in the constructor. The layout steps depend on each other: the title reads the icon's
 * position, and the list sits below the icon's bottom. The list's inner view pool is set from
 * outside by HomeCategoryAdapter.
 */
package com.video.ritmo.ui.home.category

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.measureAtMost
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

class HomeCategoryItemView : CustomViewGroup {
    /**
     * Left inset shared by the icon, which IconLayouter reads through owner.
     */
    private val startMargin = 20f.dpToPx().toInt()

    val icon: ImageView
    val title: ThemeTextView
    val videoList: RecyclerView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        icon = ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            addView(it)
            measureListeners.add(IconMeasurer(it))
            layoutListeners.add(IconLayouter(it, this))
        }

        title = ThemeTextView(context).also {
            it.setTextSize(14f)
            addView(it)
            measureListeners.add(TitleMeasurer(it))
            layoutListeners.add(TitleLayouter(it, this))
        }

        videoList = RecyclerView(context).also { videoList ->
            videoList.layoutManager = LinearLayoutManager(videoList.context, RecyclerView.HORIZONTAL, false)
            // Lets the list skip a full relayout when its adapter's contents change, since its own
            // size does not depend on them.
            videoList.setHasFixedSize(true)

            videoList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val firstItemOffset = 20f.dpToPx().toInt()
                private val itemOffset = 12f.dpToPx().toInt()

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)

                    // The first item gets a wider left gap that lines up with the icon's 20 dp
                    // inset. For example, at 3 px per dp that is 60 px, versus 36 px for every
                    // other item.
                    outRect.left = if(position == 0) firstItemOffset else itemOffset
                }
            })

            addView(videoList)
            measureListeners.add(VideoListMeasurer(videoList, this))
            layoutListeners.add(VideoListLayouter(videoList, this))
        }
    }

    private class IconMeasurer(val view: ImageView) : CustomViewGroup.MeasureListener {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val widthHeight = 24f.dpToPx().toInt()
            view.measureExactly(widthHeight, widthHeight)
        }
    }

    private class IconLayouter(val view: ImageView, val owner: HomeCategoryItemView) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            view.layout(
                owner.startMargin,
                0,
                owner.startMargin + view.measuredWidth,
                view.measuredHeight
            )
        }
    }

    private class TitleMeasurer(val view: ThemeTextView) : CustomViewGroup.MeasureListener {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            view.measureAtMost(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private class TitleLayouter(val view: ThemeTextView, val owner: HomeCategoryItemView) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val space = 4f.dpToPx().toInt()
            // Centers the title on the icon; for example, a 72 px icon and a 50 px title give a
            // top of 11.
            val iconTop = (owner.icon.measuredHeight - view.measuredHeight) / 2
            // Reads icon.right, so the icon must already be laid out; its layout listener is added
            // before this one.
            val iconRight = owner.icon.right + space

            view.layout(
                iconRight,
                iconTop,
                iconRight + view.measuredWidth,
                iconTop + view.measuredHeight)
        }
    }

    private class VideoListMeasurer(
        val view: RecyclerView,
        val owner: HomeCategoryItemView
    ) : CustomViewGroup.MeasureListener {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Takes the height from owner.height and icon.height, which hold the sizes from the
            // last layout rather than the incoming height spec. For example, 626 - 72 - 24 = 530
            // px at 3 px per dp.
            val videoHeight = owner.height - owner.icon.height - 8f.dpToPx().toInt()

            view.measureExactly(
                getMeasureSize(widthMeasureSpec),
                videoHeight
            )
        }
    }

    private class VideoListLayouter(
        val view: RecyclerView,
        val owner: HomeCategoryItemView
    ) : CustomViewGroup.LayoutListener {
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            // Uses the same 8 dp gap as VideoListMeasurer, so the laid-out height matches the
            // measured one.
            val space = 8f.dpToPx().toInt()
            view.layout(
                0,
                owner.icon.bottom + space,
                owner.width,
                owner.height
            )
        }
    }
}
