/*
 * Opens a video with MediaMetadataRetriever, works out how many frames fall within the time limit,
 * then decodes them in index order, shrinks each to the size limit and writes it as a JPEG. The
 * setters must be called before an extract call to apply to it. Every outcome reaches the
 * listener: progress after each written frame, then either onComplete with the frame count or
 * onError with the first exception, and the retriever is released in every case.
 */
package app.video

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * Decodes every frame of a video into dir as JPEG files 001.jpg, 002.jpg ... The calls block, and
 * the listener is called on the calling thread.
 */
class FrameExtractor(private val listener: FrameListener) {

    interface FrameListener {
        fun onProgress(progress: Float)

        fun onComplete(frameCount: Int)

        fun onError(e: Throwable)
    }

    /**
     * MAX_VALUE means no limit, so by default frames keep their size and the whole video is taken.
     */
    private var maxWidth = Int.MAX_VALUE
    private var maxHeight = Int.MAX_VALUE
    private var maxTimeMs = Long.MAX_VALUE

    fun setMaxSize(width: Int, height: Int) {
        maxWidth = width
        maxHeight = height
    }

    fun setMaxTimeMs(timeMs: Long) {
        maxTimeMs = timeMs
    }

    fun extractFrames(context: Context, uri: Uri, dir: File) {
        extract(dir) { it.setDataSource(context, uri) }
    }

    fun extractFramesFromPath(path: String, dir: File) {
        extract(dir) { it.setDataSource(path) }
    }

    private fun extract(dir: File, open: (MediaMetadataRetriever) -> Unit) {
        val retriever = MediaMetadataRetriever()
        try {
            open(retriever)
            // Missing or non-numeric metadata becomes 0, which the check below turns into onError.
            val frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull() ?: 0
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            if (frameCount <= 0 || durationMs <= 0) throw IllegalStateException("no video frames")
            // Frames past maxTimeMs are left out, e.g. 300 frames in 10 s with 4000 ms give 120.
            val count = if (durationMs <= maxTimeMs) frameCount else (frameCount * maxTimeMs / durationMs).toInt()
            // Creates the directory if needed; files of an earlier run with the same names are
            // overwritten.
            dir.mkdirs()
            for (index in 0 until count) {
                val frame = retriever.getFrameAtIndex(index) ?: throw IllegalStateException("frame $index not decoded")
                val scaled = scale(frame)
                // Names are 1-based and zero-padded to three digits, e.g. index 0 gives 001.jpg.
                FileOutputStream(File(dir, String.format("%03d.jpg", index + 1))).use {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
                // scale hands back the very same bitmap when no shrink is needed, so it is
                // recycled only once.
                if (scaled != frame) scaled.recycle()
                frame.recycle()
                // E.g. with 120 frames the third written frame reports 0.025.
                listener.onProgress((index + 1f) / count)
            }
            listener.onComplete(count)
        } catch (e: Exception) {
            listener.onError(e)
        } finally {
            // runCatching keeps an error from release from escaping the finally after the listener
            // has already been told the outcome.
            runCatching { retriever.release() }
        }
    }

    /** Keeps the aspect ratio and fits the frame within maxWidth x maxHeight. */
    private fun scale(frame: Bitmap): Bitmap {
        // E.g. a 1920x1080 frame with a 720x720 limit gives ratios 0.375 and 0.667; the smaller,
        // 0.375, yields 720x405.
        val ratio = minOf(maxWidth.toFloat() / frame.width, maxHeight.toFloat() / frame.height)
        // A ratio of 1 or more means the frame already fits; frames are never enlarged.
        if (ratio >= 1f) return frame
        return Bitmap.createScaledBitmap(frame, (frame.width * ratio).toInt(), (frame.height * ratio).toInt(), true)
    }
}
