/*
 * Provides helpers for video sizes, the first frame of a raw resource and player media items.
 * getVideoSize reads width and height metadata through MediaMetadataRetriever and stores positive
 * results in the shared sizeCache keyed by path, so later calls with useCache skip the file.
 * getVideoFrame is meant for a worker thread and releases its descriptor and retriever whatever
 * happens.
 */
package media.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Size
import androidx.annotation.RawRes
import androidx.annotation.WorkerThread
import app.media.logDebug
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import java.util.concurrent.ConcurrentHashMap

object VideoUtils {

    /**
     * A concurrent map, so several threads can read and fill it; zero or negative sizes are never
     * stored.
     */
    @JvmField
    val sizeCache = ConcurrentHashMap<String, Size>()

    /**
     * 缩放至长边为指定大小及其以内
     */
    fun scaleSize(srcSize: Size, shortSide: Int): Size {
        // The bound applies to the long side: 1920x1080 with 720 gives 720x405, 1080x1920 gives
        // 405x720, and a 1000x1000 square takes the else branch and becomes 720x720.
        if (srcSize.width <= shortSide && srcSize.height <= shortSide) {
            return srcSize
        }
        // 计算缩略图
        val ratio = srcSize.width.toFloat() / srcSize.height.toFloat()
        return if (srcSize.width > srcSize.height) {
            // 高度不够
            Size(shortSide, (shortSide / ratio).toInt())
        } else {
            Size((shortSide * ratio).toInt(), shortSide)
        }
    }

    /**
     * 获取视频尺寸
     */
    fun getVideoSize(videoPath: String, useCache: Boolean): Size? {
        return try {
            if (useCache) {
                val size = sizeCache[videoPath]
                if (size != null) {
                    // A cache hit returns early without opening the file.
                    return size
                }
            }
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            retriever.release()
            // Missing metadata becomes 0, while a non-numeric string throws and ends in the catch
            // below.
            val size = Size(width?.toInt() ?: 0, height?.toInt() ?: 0)
            // Only valid sizes are cached, so a failed read is retried on the next call.
            if (size.width > 0 && size.height > 0) {
                sizeCache[videoPath] = size
            }
            size
        } catch (e: Exception) {
            logDebug(VideoUtils, "PlayerUtil", "getSize failed:$videoPath")
            // Any failure, such as an unreadable path, yields null.
            null
        }
    }

    /**
     * 获取视频单帧
     */
    @WorkerThread
    fun getVideoFrame(context: Context, resId: Int): Bitmap? {
        var afd: AssetFileDescriptor? = null
        var retriever: MediaMetadataRetriever? = null
        return try {
            //显示默认的frame
            retriever = MediaMetadataRetriever()
            afd = context.resources.openRawResourceFd(resId)
            retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // Takes the frame at time zero.
            return retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // Cleanup runs after the frame is taken, and runCatching keeps close or release errors
            // from replacing the result.
            runCatching { afd?.close() }
            runCatching { retriever?.release() }
        }
    }

    /**
     * 创建MediaItem
     */
    fun createMediaItem(context: Context, @RawRes resId: Int): MediaItem {
        // Opening the raw resource checks that it can be read, but a failure is only logged and
        // the MediaItem is still built from the raw resource URI.
        val rawDataSource = RawResourceDataSource(context)
        val uri = RawResourceDataSource.buildRawResourceUri(resId)
        try {
            rawDataSource.open(DataSpec(uri))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The check only opens the resource; its descriptor is closed again at once.
            runCatching { rawDataSource.close() }
        }
        return MediaItem.fromUri(uri)
    }
}
