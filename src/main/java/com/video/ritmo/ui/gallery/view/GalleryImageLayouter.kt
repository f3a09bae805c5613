/*
 * Places the gallery thumbnail at the tile's top-left corner. Since it is added first, it lies
 * beneath the badge and the duration text.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.RoundImageView

internal class GalleryImageLayouter(private val target: View) : CustomViewGroup.ViewLayouter {
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        (target as RoundImageView).layoutAt(0, 0)
    }
}
