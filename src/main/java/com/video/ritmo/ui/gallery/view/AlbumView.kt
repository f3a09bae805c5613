/*
 * Builds an album tile as a vertical column: a rounded square cover, a one-line title and a
 * one-line item count, filled from AlbumData. The init creates each child and registers its
 * measurer and layouter with the parent's lists. The title and count layouters read the positions
 * of the children above them, so the image must be placed first, then the title, then the count.
 * bind loads the cover and then calls bindText, and onMeasure sums the children and margins into
 * the tile's height.
 */
package com.video.ritmo.ui.gallery.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.widgets.RoundImageView
import com.video.ritmo.widgets.ThemeTextView
import imageloader.GlideUtils
import album.model.AlbumData

class AlbumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomViewGroup(context, attrs, defStyleAttr) {

    /**
     * image, title and the two margins are internal because the title and count layouters read
     * them to stack the column.
     */
    internal val image: RoundImageView
    internal val titleTopMargin: Int
    internal val title: ThemeTextView
    internal val countTopMargin: Int
    private val count: ThemeTextView

    init {
        image = RoundImageView(getContext())
        image.cornerSize = dpToPx(8f)
        image.type = 1
        addView(image)
        viewMeasurers.add(AlbumImageMeasurer(image))
        viewLayouters.add(AlbumImageLayouter(image))

        // The margin is converted from dp to whole pixels once, at construction, and then reused
        // on every measure and layout pass.
        titleTopMargin = dpToPx(7f).toInt()
        title = ThemeTextView(getContext())
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        title.setTextColor(Color.WHITE)
        title.setMaxLines(1)
        title.setEllipsize(TextUtils.TruncateAt.END)
        addView(title)
        viewMeasurers.add(AlbumTitleMeasurer(title))
        viewLayouters.add(AlbumTitleLayouter(title, this))

        countTopMargin = dpToPx(2f).toInt()
        count = ThemeTextView(getContext())
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        count.setTextColor(Color.parseColor("#CCD1D1D1"))
        count.setMaxLines(1)
        count.setEllipsize(TextUtils.TruncateAt.END)
        addView(count)
        viewMeasurers.add(AlbumCountMeasurer(count))
        viewLayouters.add(AlbumCountLayouter(count, this))
    }

    fun bind(data: AlbumData) {
        // When all is empty, cover is null, no image load is started, and only the text is
        // rebound.
        val cover = data.all.firstOrNull()
        cover?.let {
            // A leading camera entry has no picture, so the next item serves as cover
            val uri = if (it.type == 4096) {
                // getOrNull gives null when the list holds nothing after the first entry, and that
                // null uri is passed on to the loader.
                data.all.getOrNull(1)?.uri
            } else {
                it.uri
            }
            GlideUtils
                .with(getContext())
                .load(uri)
                .centerCrop()
                .placeholder(ColorDrawable(Color.parseColor("#2B2B2B")))
                .into(image)
        }
        // The text is rebound even when no cover could be chosen.
        bindText(data)
    }

    fun bindText(data: AlbumData) {
        title.setText(data.name)
        // The count is the size of the whole all list, including a first entry that was skipped as
        // the cover.
        count.setText(data.all.size.toString() + "")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured against the width only; the height is the sum of the stacked children
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        // For example, at a 300 px width, a 300 px image, a 40 px title, a 34 px count and margins
        // of 21 and 6 px give a height of 401.
        val height = image.getMeasuredHeight() +
                title.getMeasuredHeight() +
                count.getMeasuredHeight() +
                titleTopMargin +
                countTopMargin
        setMeasuredDimension(getMeasureSize(widthMeasureSpec), height)
    }
}
