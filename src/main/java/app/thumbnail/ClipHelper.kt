package app.thumbnail

import kotlin.math.ceil

/**
 * Scale of the trim screen's thumbnail strip: [ratio] pixels per second of video, thumbnails
 * [thumbnailSize] pixels on their fixed side.
 */
class ClipHelper(val thumbnailSize: Int) {

    var ratio = 0f
        private set

    fun setRatio(pixelsPerSecond: Float) {
        ratio = pixelsPerSecond
    }

    /**
     * Strip length in pixels for [durationMs] of video.
     */
    fun computeThumbnailLength(durationMs: Long): Int = ceil(durationMs / 1000f * ratio).toInt()
}
