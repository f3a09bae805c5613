/*
 * Measures the album's count text at exactly the parent's width, with its height limited to at
 * most the parent's height size.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.makeAtMostSpec
import com.video.ritmo.base.utils.makeExactSpec
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

internal class AlbumCountMeasurer(private val target: View) : CustomViewGroup.ViewMeasurer {
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val count = target as ThemeTextView
        // Only the sizes of the incoming specs are kept and their modes are replaced. AlbumView
        // passes its width spec as the height spec, so the height limit is the tile's width.
        count.measure(makeExactSpec(getMeasureSize(widthMeasureSpec)), makeAtMostSpec(getMeasureSize(heightMeasureSpec)))
    }
}
