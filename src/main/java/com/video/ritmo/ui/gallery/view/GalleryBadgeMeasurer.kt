/*
 * Measures the aspect-ratio badge as a fixed square of 30 dp converted to pixels, ignoring both
 * incoming specs.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import android.widget.ImageView
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.widgets.CustomViewGroup

internal class GalleryBadgeMeasurer(private val target: View) : CustomViewGroup.ViewMeasurer {
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val badge = target as ImageView
        // The size is recomputed on every measure pass, and the same pixel value serves as both
        // width and height.
        val size = dpToPx(30f).toInt()
        badge.measureExactly(size, size)
    }
}
