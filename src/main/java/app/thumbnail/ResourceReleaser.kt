package app.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Decodes the trim screen's thumbnails off the main thread and frees them with [release].
 */
object ResourceReleaser {

    private val executor = Executors.newSingleThreadExecutor()
    private val generation = AtomicInteger()
    private val holders = mutableListOf<BitmapHolder>()

    /**
     * Frames of [uri] spread evenly over [durationMs], one per [width] pixels of the strip that
     * [cache] gives that duration, at most [maxCount]; the holder is posted after each frame.
     */
    fun decodeThumbnails(
        context: Context,
        uri: Uri,
        durationMs: Long,
        cache: ClipHelper,
        maxCount: Int,
        width: Int,
        height: Int
    ): LiveData<BitmapHolder> {
        val result = MutableLiveData<BitmapHolder>()
        val needed = if (width > 0) ceil(cache.computeThumbnailLength(durationMs) / width.toFloat()).toInt() else 0
        val count = min(max(needed, 1), max(maxCount, 1))
        val holder = BitmapHolder(count)
        synchronized(holders) { holders += holder }
        val current = generation.get()
        val appContext = context.applicationContext
        executor.execute {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(appContext, uri)
                for (i in 0 until count) {
                    if (generation.get() != current) break
                    val timeUs = durationMs * 1000 * i / count
                    val frame: Bitmap? = retriever.getScaledFrameAtTime(
                        timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height
                    )
                    if (frame != null) {
                        holder.bitmaps.add(frame)
                        result.postValue(holder)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
        }
        return result
    }

    /**
     * Stops pending decodes and recycles every thumbnail handed out.
     */
    fun release() {
        generation.incrementAndGet()
        val released = synchronized(holders) { holders.toList().also { holders.clear() } }
        executor.execute {
            for (holder in released) {
                holder.bitmaps.forEach { it.recycle() }
                holder.bitmaps.clear()
            }
        }
    }
}
