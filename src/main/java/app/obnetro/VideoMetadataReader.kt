/*
 * Reads video metadata and effect settings from files. Two readers open a MediaMetadataRetriever
 * on a content Uri or a file path, pull duration, rotation, width and height as strings, release
 * the retriever and build a MediaFileInfo. Either reader returns null when any step throws. A
 * config loader reads config.json from a directory and falls back to built-in defaults. The
 * remaining helpers are stateless checks over int lists and effect configuration.
 */
package app.obnetro

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.media.parseIntOrZero
import app.media.parseLongOrZero
import app.media2.MediaFileInfo
import json.JsonUtils
import java.io.File

object VideoMetadataReader {
    fun readVideoInfo(context: Context, videoUri: Uri): MediaFileInfo? {
        return try {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, videoUri)

            // extractMetadata can return null for a key the source lacks, so each raw string is
            // converted later through parseIntOrZero or parseLongOrZero rather than parsed
            // directly.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

            retriever.release()

            // Uri.path can be absent for some Uris; the original Uri is still stored, so callers
            // can open the source through uri.
            MediaFileInfo(
                path = videoUri.path ?: "",
                uri = videoUri,
                width = parseIntOrZero(width),
                height = parseIntOrZero(height),
                duration = parseLongOrZero(duration),
                rotation = parseIntOrZero(videoRotation)
            )
        } catch (e: Exception) {
            // Any exception, for example from setDataSource on an unreadable source, is printed
            // and reported to the caller as null.
            e.printStackTrace()
            null
        }
    }

    fun readVideoInfoFromPath(videoPath: String): MediaFileInfo? {
        return try {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)

            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

            retriever.release()

            // The uri is built from the same path with Uri.fromFile, so path and uri describe one
            // file.
            MediaFileInfo(
                path = videoPath,
                uri = Uri.fromFile(File(videoPath)),
                width = parseIntOrZero(width),
                height = parseIntOrZero(height),
                duration = parseLongOrZero(duration),
                rotation = parseIntOrZero(videoRotation)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun readImageSequenceConfig(dir: File, effectBean: BeatingVideoConfig): ImageSequenceConfig {
        val configFile = File(dir, "config.json")
        // When JsonUtils.fromFile yields null, a default config is built whose second argument is
        // effectBean.duration and whose other values are fixed.
        return JsonUtils.fromFile(configFile.absolutePath, ImageSequenceConfig::class.java)
            ?: ImageSequenceConfig(0.0f, effectBean.duration, 25, 0, 0, 25)
    }

    // A null or empty list counts as having a non-zero value.
    fun hasNonZeroValue(list: List<Int>?): Boolean {
        if (list.isNullOrEmpty()) return true
        else {
            // Returns at the first non-zero element: [0, 0, 5] gives true, while [0, 0] falls
            // through to false.
            list.forEach { value ->
                if (value != 0) return true
            }
        }
        return false
    }

    // A null or empty array counts as having a non-zero value.
    fun hasNonZeroInts(ints: IntArray?): Boolean {
        if (ints != null && ints.isNotEmpty()) {
            // Same rule as hasNonZeroValue for an IntArray: [0, 7] stops at 7 and gives true, [0,
            // 0] gives false.
            ints.forEach { value ->
                if (value != 0) return true
            }
        } else return true
        return false
    }

    /**
     * True only when width and height are both 0, configNumber is 1, baseVideo is null or empty,
     * and the single source track has null or empty frameData.
     */
    fun isBlankSingleSource(effectConfigBean: BeatingVideoConfig, sourceConfigBean: List<EffectTrack>): Boolean {
        // && short-circuits, so first() runs only when every earlier check holds, including exactly
        // one track.
        return effectConfigBean.width == 0 && effectConfigBean.height == 0 && effectConfigBean.configNumber == 1 && (effectConfigBean.baseVideo == null || effectConfigBean.baseVideo!!.isEmpty()) && sourceConfigBean.size == 1 && sourceConfigBean.first().frameData.isNullOrEmpty()
    }
}
