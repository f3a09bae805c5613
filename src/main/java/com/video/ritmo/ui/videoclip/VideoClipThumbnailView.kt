package com.video.ritmo.ui.videoclip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.media2.MediaFileInfo
import app.thumbnail.BitmapHolder

/**
 * The strip of video thumbnails under the trim window, [getThumbnailLength] pixels long for the
 * whole video.
 */
class VideoClipThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var thumbnailLength = 0
    private var holder: BitmapHolder? = null
    private val dst = Rect()

    fun getThumbnailLength(): Int = thumbnailLength

    fun setThumbnailLength(length: Int) {
        thumbnailLength = length
        requestLayout()
    }

    fun setData(data: BitmapHolder, mediaInfo: MediaFileInfo) {
        holder = data
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(thumbnailLength, MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = holder ?: return
        val count = data.faceNum
        if (count <= 0 || thumbnailLength <= 0) return
        // Each slot covers an equal share of the strip; a frame not decoded yet leaves its slot
        // empty.
        data.bitmaps.forEachIndexed { index, bitmap ->
            if (index >= count || bitmap.isRecycled) return@forEachIndexed
            dst.set(thumbnailLength * index / count, 0, thumbnailLength * (index + 1) / count, height)
            canvas.drawBitmap(bitmap, null, dst, null)
        }
    }
}
