/*
 * Positions the album's count text at the left edge, just below the title.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

internal class AlbumCountLayouter(private val target: View, private val album: AlbumView) : CustomViewGroup.ViewLayouter {
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val count = target as ThemeTextView
        // This reads title.bottom, so the title must already be laid out. AlbumView registers the
        // title layouter before this one.
        count.layoutAt(0, album.title.bottom + album.countTopMargin)
    }
}
