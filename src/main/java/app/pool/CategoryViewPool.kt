/*
 * Pool of category item views with poolSize 8 and reuseLimit 5; createView only constructs a new
 * HomeCategoryItemView from the context.
 */
package app.pool

import android.content.Context
import app.home.HomeVideoViewFactory
import com.video.ritmo.ui.home.category.HomeCategoryItemView

class CategoryViewPool : HomeVideoViewFactory<HomeCategoryItemView>(poolSize = 8, reuseLimit = 5) {
    override fun createView(context: Context): HomeCategoryItemView {
        return HomeCategoryItemView(context)
    }
}
