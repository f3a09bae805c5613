package app.pool

import app.home.HomeVideoViewFactory
import com.video.ritmo.ui.home.banner.HomeBannerItemView
import com.video.ritmo.ui.home.category.HomeCategoryItemView
import com.video.ritmo.ui.home.category.HomeCategorySubVideoView

/**
 * 统一管理所有 View 的池化
 */
class ViewPools {

    /**
     * Each ViewPools builds its own three pools, with sizes fixed by each subclass.
     */
    val subVideoPool: HomeVideoViewFactory<HomeCategorySubVideoView> = SubVideoViewPool()
    val categoryPool: HomeVideoViewFactory<HomeCategoryItemView> = CategoryViewPool()
    val bannerPool: HomeVideoViewFactory<HomeBannerItemView> = BannerViewPool()

    /**
     * 一次性释放所有池内 View
     */
    fun releaseAll() {
        // Releases all three pools in turn. The fields keep the same pool instances afterwards.
        subVideoPool.releaseAll()
        categoryPool.releaseAll()
        bannerPool.releaseAll()
    }
}
