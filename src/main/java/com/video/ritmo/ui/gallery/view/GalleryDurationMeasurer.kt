/*
 * Lets the duration text take its natural size within the parent's specs, so the layouter can
 * align it by its measured width and height.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.measureAtMost
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

internal class GalleryDurationMeasurer(private val target: View) : CustomViewGroup.ViewMeasurer {
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (target as ThemeTextView).measureAtMost(widthMeasureSpec, heightMeasureSpec)
    }
}
