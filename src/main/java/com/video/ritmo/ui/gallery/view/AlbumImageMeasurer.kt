/*
 * Measures the album cover as a square whose side is the parent's width.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.RoundImageView

internal class AlbumImageMeasurer(private val target: View) : CustomViewGroup.ViewMeasurer {
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val image = target as RoundImageView
        // The height spec is ignored. For a 300 px width the image is measured 300 x 300, which
        // sets where the title starts.
        val size = getMeasureSize(widthMeasureSpec)
        image.measureExactly(size, size)
    }
}
