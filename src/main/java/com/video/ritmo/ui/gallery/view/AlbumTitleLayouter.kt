/*
 * Positions the album title at the left edge, below the cover image, with titleTopMargin in
 * between.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

internal class AlbumTitleLayouter(private val target: View, private val album: AlbumView) : CustomViewGroup.ViewLayouter {
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val title = target as ThemeTextView
        // This depends on image.bottom already being set, which is why AlbumView registers the
        // image layouter first.
        title.layoutAt(0, album.image.bottom + album.titleTopMargin)
    }
}
