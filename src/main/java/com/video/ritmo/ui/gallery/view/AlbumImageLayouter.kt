/*
 * Places the album cover image at the top-left corner of the album view. The title and the count
 * stack below its bottom edge.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.RoundImageView

internal class AlbumImageLayouter(private val target: View) : CustomViewGroup.ViewLayouter {
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val image = target as RoundImageView
        image.layoutAt(0, 0)
    }
}
