/*
 * Measures the album title at exactly the parent's width, with its height limited to at most the
 * parent's height size.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.makeAtMostSpec
import com.video.ritmo.base.utils.makeExactSpec
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.ThemeTextView

internal class AlbumTitleMeasurer(private val target: View) : CustomViewGroup.ViewMeasurer {
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val title = target as ThemeTextView
        // The spec sizes are kept, while the modes become exact for width and at-most for height.
        // The single ellipsized line therefore fills the width and its height wraps the text.
        title.measure(makeExactSpec(getMeasureSize(widthMeasureSpec)), makeAtMostSpec(getMeasureSize(heightMeasureSpec)))
    }
}
