/*
 * Pool of banner item views with poolSize 3 and reuseLimit 2; createView builds a fresh
 * HomeBannerItemView from the given context.
 */
package app.pool

import android.content.Context
import app.home.HomeVideoViewFactory
import com.video.ritmo.ui.home.banner.HomeBannerItemView

class BannerViewPool : HomeVideoViewFactory<HomeBannerItemView>(poolSize = 3, reuseLimit = 2) {
    override fun createView(context: Context): HomeBannerItemView {
        return HomeBannerItemView(context)
    }
}
