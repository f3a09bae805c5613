/*
 * Feeds the home screen list, choosing for each row between a banner and a horizontal category
 * row, and passes one shared click listener to both holder types. Row views are taken from pools
 * on viewModel.executor rather than inflated, and each is sized from the parent's width. Category
 * rows share one RecycledViewPool for their inner lists. setItems replaces the whole list and
 * rebinds every row.
 */
package com.video.ritmo.ui.home.category

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeCategoryWrapped
import app.media.ScreenUtils
import app.media.logDebug
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.HomeViewModel2
import com.video.ritmo.ui.home.banner.HomeBannerViewHolder

class HomeCategoryAdapter (val viewModel: HomeViewModel2)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val dataList : ArrayList<HomeCategoryWrapped> = ArrayList()
    private var listener: CategoryClickListener? = null

    /**
     * One pool is shared by every category row's videoList, capping spare views of types 0 and 1
     * at 10 and 20.
     */
    val recycledViewPool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(0, 10) //HomeBannerViewHolder
        setMaxRecycledViews(1, 20) //HomeCategoryViewHolder
    }

    companion object {
        private const val TAG = "HomeCategoryAdapter"
    }

    fun getItem(position: Int) = dataList[position]

    /**
     * 视频item点击事件
     */
    interface CategoryClickListener {
        fun onItemClick(categoryPosition: Int, itemIndex: Int, resp: GeniusMenuDetailResp)
    }

    /**
     * Only holders created after this call get the listener, since it is passed to them in
     * onCreateViewHolder.
     */
    fun setListener(listener: CategoryClickListener) {
        this.listener = listener
    }

    fun setItems(list: List<HomeCategoryWrapped>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        // Either test is enough: a row with id 106 is a banner whatever its name.
        return if (item.category.id == 106L || item.category.name == "Homepage_Banner") {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        val item = dataList[position]

        if (holder is HomeBannerViewHolder) {
            holder.bind(item)
        } else if (holder is HomeCategoryViewHolder) {
            holder.bind(item)
            logDebug(this, TAG, "category bind cost:${System.currentTimeMillis() - currentTimeMillis}" )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Before the parent's first measure its width is 0, so the screen width is used instead.
        // For example, 1080 px gives a 572 px banner or a 626 px category row.
        var parentWidth = parent.measuredWidth
        if (parentWidth == 0) {
            parentWidth = ScreenUtils.getScreenWidth(parent.context)
        }

        if (viewType == 0) {
            val bannerView = viewModel.executor.bannerViewPool.acquire(parent.context)
            bannerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (parentWidth * 0.53f).toInt()
            )
            return HomeBannerViewHolder(bannerView, listener)
        } else {
            val itemView = viewModel.executor.categoryViewPool.acquire(parent.context)
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (parentWidth * 0.58f).toInt()
            )

            itemView.videoList.setRecycledViewPool(recycledViewPool)

            return HomeCategoryViewHolder(itemView, listener, viewModel)
        }
    }
}
