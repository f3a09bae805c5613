/*
 * Hands out Glide request managers for a context or a view by forwarding to Glide.with;
 * with(context) and requestManager(context) return the same manager.
 */
package imageloader

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry to Glide's request managers for a context or a view.
 */
object GlideUtils {

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)

    @JvmStatic
    fun requestManager(context: Context): RequestManager = Glide.with(context)
}
