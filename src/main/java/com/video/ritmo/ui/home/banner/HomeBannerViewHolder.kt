/*
 * Fills a HomeBannerItemView from one HomeCategoryWrapped and keeps the menu entries. Banner
 * clicks can then be mapped back to an entry and passed to the category listener along with this
 * row's adapter position.
 */
package com.video.ritmo.ui.home.banner

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeCategoryWrapped
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.category.HomeCategoryAdapter

class HomeBannerViewHolder(
    view: View,
    private val categoryListener: HomeCategoryAdapter.CategoryClickListener?,
) : RecyclerView.ViewHolder(view), HomeBannerView.BannerClickListener {
    private val bannerItem = view as HomeBannerItemView
    private val bannerViews = ArrayList<HomeBannerView.BannerItem>()
    private val menuDetails = ArrayList<GeniusMenuDetailResp>()

    /**
     * getOrNull drops clicks whose index has no entry, for example position 3 when only three
     * entries are held.
     */
    override fun onBannerClick(position: Int, banner: HomeBannerView) {
        val menuDetail = menuDetails.getOrNull(position)
        if (menuDetail != null) {
            categoryListener?.onItemClick(bindingAdapterPosition, position, menuDetail)
        }
    }

    fun bind(data: HomeCategoryWrapped) {
        // The item count and every menu entry are compared. Two empty lists also
        // match, and only the indicator is refreshed.
        if (bannerViews.size == data.contents.size &&
            menuDetails == data.contents) {
            //banner不希望重复设置
            bannerItem.indicator.setSize(data.contents.size)
            return
        }

        // Both lists are rebuilt in the same order, so banner index i matches menuDetails[i] in
        // onBannerClick.
        bannerViews.clear()
        menuDetails.clear()
        menuDetails.addAll(data.contents)
        for (item in data.contents) {
            bannerViews.add(toBannerItem(item))
        }

        bannerItem.homeBanner.setData(bannerViews)
        bannerItem.homeBanner.setOnBannerClickListener(this)
        bannerItem.indicator.setSize(data.contents.size)
    }

    /**
     * A null videoUrl is replaced before building the item, and the two flags are passed as fixed
     * values.
     */
    fun toBannerItem(resp: GeniusMenuDetailResp): HomeBannerView.BannerItem {
        return HomeBannerView.BannerItem(resp.effectImage, resp.videoUrl ?: "", false, true)
    }

    /**
     * Both auto-play calls only delegate to the banner; the caller decides when to start and stop
     * it.
     */
    fun startAutoPlay() {
        bannerItem.homeBanner.startAutoPlay()
    }

    fun stopAutoPlay() {
        bannerItem.homeBanner.stopAutoPlay()
    }
}
