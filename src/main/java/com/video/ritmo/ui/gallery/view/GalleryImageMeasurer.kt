/*
 * Measures the thumbnail from both incoming specs rather than from its content, so its size
 * follows what the parent grants, whatever picture is loaded.
 */
package com.video.ritmo.ui.gallery.view

import android.view.View
import com.video.ritmo.base.utils.measureExactlyBySpec
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.RoundImageView

internal class GalleryImageMeasurer(private val target: View) : CustomViewGroup.ViewMeasurer {
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (target as RoundImageView).measureExactlyBySpec(widthMeasureSpec, heightMeasureSpec)
    }
}
