/*
 * Feeds one category's horizontal row of video cards. It keeps its own copy of the items passed to
 * setData and picks a view type from each item's width-to-height ratio. Each card's width comes
 * from the parent RecyclerView's height. Views come from the view model's video view factory and
 * are wrapped in HomeVideoItemViewHolder, which binds the item and click listener; onViewRecycled
 * resets the holder. When the parent has no height yet, creation and binding both fall back to 58%
 * of the screen width.
 */
package com.video.ritmo.ui.home.category

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.HomeViewModel2
import app.media.ScreenUtils
import app.media.logDebug

class HomeCategorySubListAdapter(
    private val parent: RecyclerView,
    private val viewModel: HomeViewModel2,
    private val listener: OnItemClickListener,
) : RecyclerView.Adapter<HomeVideoItemViewHolder>() {

    companion object

    interface OnItemClickListener {
        fun onItemClick(index: Int, data: GeniusMenuDetailResp)
    }

    /**
     * Backing list for positions; setData replaces it as a whole.
     */
    private val dataList = ArrayList<GeniusMenuDetailResp>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeVideoItemViewHolder {
        val time = System.currentTimeMillis()
        val itemView = viewModel.executor.getVideoViewFactory()
            .acquire(parent.context)
        // This parent is the method parameter, which shadows the constructor's parent. Height 0
        // means the row has not been laid out yet; for example, a screen width of 1080 gives a
        // fallback of 626.
        var parentHeight = parent.height
        if (parentHeight == 0) {
            parentHeight = (ScreenUtils.getScreenWidth(parent.context) * 0.58f).toInt()
            logDebug(itemView, "HomeCategorySubList", "fix height = 0")
        }
        // These are the initial widths per type. Type 0 is square. Type 1 is 0.56296295 of the
        // height, so 626 gives 352. Type 2 starts as wrap content and gets its real width in
        // onBindViewHolder.
        val params: ViewGroup.LayoutParams = when (viewType) {
            0 -> ViewGroup.LayoutParams(parentHeight, ViewGroup.LayoutParams.MATCH_PARENT)
            1 -> ViewGroup.LayoutParams(
                (parentHeight * 0.56296295f).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            else -> ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        itemView.layoutParams = params
        Log.i(
            "HomeCategorySubList",
            "onCreateViewHolder: cost:${System.currentTimeMillis() - time}ms"
        )
        return HomeVideoItemViewHolder(itemView, viewModel)
    }

    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        val width = item.width
        val height = item.height
        // Integer division sorts the shapes. Square items, or items with a zero side, are type 0.
        // Portrait items such as 720x1280 give 0 and become type 1. Landscape items such as
        // 1920x1080 give 1 and become type 2.
        var type = if (width == height || width == 0 || height == 0) {
            0
        } else {
            if (width / height == 0) {
                1
            } else {
                2
            }
        }
        return type
    }

    override fun onBindViewHolder(holder: HomeVideoItemViewHolder, position: Int) {
        val item = dataList[position]
        val viewType = getItemViewType(position)

        //更新宽度
        val layoutParams = holder.itemView.layoutParams
        // The width is set again on every bind because a recycled view may have been created for
        // an item of another shape.
        var parentHeight = parent.height
        if (parentHeight == 0) {
            parentHeight = (ScreenUtils.getScreenWidth(parent.context) * 0.58f).toInt()
            logDebug(this, "HomeCategorySubList", "fix height = 0")
        }
        when (viewType) {
            0 -> {
                //方形
                layoutParams.width = parentHeight
            }

            1 -> {
                layoutParams.width = (parentHeight * 0.56296295f).toInt()
            }

            2 -> {
                // Type 2 keeps the item's aspect ratio. For example, 626 * 1920/1080 gives 1112.
                // The height here is never 0, because zero sides were routed to type 0.
                layoutParams.width = (parentHeight * (item.width.toFloat() / item.height)).toInt()
            }
        }

        holder.bind(item, listener)
    }

    override fun onViewRecycled(holder: HomeVideoItemViewHolder) {
        super.onViewRecycled(holder)
        // Clears the holder's item state and pauses its player, so a reused card does not keep the
        // previous item.
        holder.reset()
    }

    fun setData(list: List<GeniusMenuDetailResp>) {
        dataList.clear()
        dataList.addAll(list)
        // Every visible card is rebound after the list is replaced.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
