/*
 * Groups one pool for each home view type; each pool is created with this object and held by it.
 */
package app.pool

import app.home.HomeVideoViewFactory
import com.video.ritmo.ui.home.banner.HomeBannerItemView
import com.video.ritmo.ui.home.category.HomeCategoryItemView
import com.video.ritmo.ui.home.category.HomeCategorySubVideoView

/**
 * 统一管理所有 View 的池化
 */
class ViewPools {

    val subVideoPool: HomeVideoViewFactory<HomeCategorySubVideoView> = SubVideoViewPool()
    val categoryViewPool: HomeVideoViewFactory<HomeCategoryItemView> = CategoryViewPool()
    val bannerViewPool: HomeVideoViewFactory<HomeBannerItemView> = BannerViewPool()

    /**
     * Returns the same subVideoPool instance each time, not a new pool.
     */
    fun getVideoViewFactory() = subVideoPool

    /**
     * 一次性释放所有池内 View
     */
    fun releaseAll() {
        // Releases the sub-video, category and banner pools, in that order.
        subVideoPool.releaseAll()
        categoryViewPool.releaseAll()
        bannerViewPool.releaseAll()
    }
}
