/*
 * Pins the duration text to the gallery tile's bottom-right corner, inset by 6 dp from both the
 * right and the bottom edges.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

internal class GalleryDurationLayouter(private val target: View, private val gallery: GalleryView) : CustomViewGroup.ViewLayouter {
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val durationText = target as ThemeTextView
        val margin = dpToPx(6f).toInt()
        // The text's measured size is used, so it hugs the corner whatever its width. For a 300 x
        // 300 tile, an 80 x 40 text and an 18 px margin, its top-left lands at (202, 242).
        durationText.layoutAt(gallery.width - durationText.measuredWidth - margin,
            gallery.height - durationText.measuredHeight - margin)
    }
}
