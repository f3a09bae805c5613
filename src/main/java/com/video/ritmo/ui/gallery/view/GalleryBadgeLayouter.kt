/*
 * Places the aspect-ratio badge in the gallery tile's bottom-left corner, with its bottom edge on
 * the tile's bottom.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import android.widget.ImageView
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.widgets.CustomViewGroup

internal class GalleryBadgeLayouter(private val target: View, private val gallery: GalleryView) : CustomViewGroup.ViewLayouter {
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val badge = target as ImageView

        // For a 300 px tall tile and a 90 px badge, the badge's top is at 210.
        badge.layoutAt(0, gallery.height - badge.measuredHeight)
    }
}
