/*
 * Shows one gallery item as a tile: a rounded thumbnail, a badge in the bottom-left corner showing
 * the item's shape, and a duration label in the bottom-right corner. The init creates the three
 * children in drawing order and registers a measurer and a layouter for each. The badge and
 * duration layouters read the tile's own width and height. bind switches the children between the
 * capture entry and a normal item, and formatDuration turns milliseconds into the label text.
 */
package com.video.ritmo.ui.gallery.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import com.tortetix.gallery.lib.data.AlbumItemData
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.setInvisible
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.RoundImageView
import com.video.ritmo.widgets.ThemeTextView
import imageloader.GlideUtils
import java.util.concurrent.TimeUnit

class GalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomViewGroup(context, attrs, defStyleAttr) {

    val imageView: RoundImageView
    val aspectRatioImage: ImageView
    val durationText: ThemeTextView

    init {
        imageView = RoundImageView(getContext())
        imageView.type = 1
        imageView.cornerSize = dpToPx(10f)
        addView(imageView)
        viewMeasurers.add(GalleryImageMeasurer(imageView))
        viewLayouters.add(GalleryImageLayouter(imageView))

        aspectRatioImage = ImageView(getContext())
        addView(aspectRatioImage)
        viewMeasurers.add(GalleryBadgeMeasurer(aspectRatioImage))
        viewLayouters.add(GalleryBadgeLayouter(aspectRatioImage, this))

        durationText = ThemeTextView(getContext())
        durationText.setTextColor(Color.WHITE)
        durationText.setTextSize(12f)
        addView(durationText)
        viewMeasurers.add(GalleryDurationMeasurer(durationText))
        viewLayouters.add(GalleryDurationLayouter(durationText, this))
    }

    fun bind(data: AlbumItemData) {
        // Camera entry: show only the camera icon with its word in the duration's place, hide the
        // badge, and skip the remaining binding.
        if (data.type == 4096) {
            // The camera drawable is loaded without centerCrop or a placeholder, unlike a normal
            // item's uri.
            GlideUtils.with(getContext()).load(R.drawable.ic_album_camera).into(imageView)
            aspectRatioImage.setInvisible()
            durationText.setText(R.string.gallery_capture)
            durationText.setVisible()
            return
        }
        GlideUtils.with(getContext())
            .load(data.uri)
            .centerCrop()
            .placeholder(R.drawable.ic_home_placeholder)
            .into(imageView)
        // Both branches set the badge's visibility explicitly, so a tile bound again after the
        // capture entry gets its badge back.
        aspectRatioImage.setVisible()
        aspectRatioImage.setImageResource(
            if (data.widthPx == data.heightPx) {
                R.drawable.ic_square
            } else if (data.widthPx > data.heightPx) {
                R.drawable.ic_horizontal_rect
            } else {
                R.drawable.ic_vertical_rect
            }
        )
        // The duration shows only for type 1 items with a nonzero duration. Every other item hides
        // the label, which also clears the capture text's visibility left by an earlier bind.
        if (data.type == 1 && data.durationMills != 0L) {
            durationText.setVisible()
            durationText.setText(formatDuration(data.durationMills))
        } else {
            durationText.setInvisible()
        }
    }

    /**
     * Minutes are not capped at 59. For example, 125000 ms gives "02:05", while 3723000 ms gives
     * 3723 s and 62 min, so "62:03".
     */
    fun formatDuration(duration: Long): String {
        val sec = TimeUnit.MILLISECONDS.toSeconds(duration)
        val min = TimeUnit.MILLISECONDS.toMinutes(duration)
        // Subtracting the whole minutes leaves the seconds within the current minute, always 0 to
        // 59 for a non-negative duration.
        val realSec = sec - min * 60
        return String.format("%02d:%02d", min, realSec)
    }
}
