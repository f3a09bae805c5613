/*
 * Pool of sub-video views with poolSize 20 and reuseLimit 10, the largest of the three pools;
 * createView only constructs a HomeCategorySubVideoView from the context.
 */
package app.pool

import android.content.Context
import app.home.HomeVideoViewFactory
import com.video.ritmo.ui.home.category.HomeCategorySubVideoView

/**
 * 具体 View 的 Pool 实现（SubVideoView）
 */
class SubVideoViewPool : HomeVideoViewFactory<HomeCategorySubVideoView>(poolSize = 20, reuseLimit = 10) {
    override fun createView(context: Context): HomeCategorySubVideoView {
        return HomeCategorySubVideoView(context)
    }
}
