/*
 * Loads a drawable for any Glide model through the view and blocks the calling thread until done,
 * returning null on failure.
 */
package media.util

import android.graphics.drawable.Drawable
import android.view.View
import imageloader.GlideUtils

/**
 * 以阻塞的方式加载Drawable
 */
fun View.loadDrawable(model: Any): Drawable? =
        try {
            GlideUtils.with(this).load(model).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
