package app.media2

import android.net.Uri

/**
 * Metadata of a local video: its path and uri, size in pixels, duration in ms and rotation in
 * degrees.
 */
data class MediaFileInfo(
    val path: String,
    val uri: Uri,
    val width: Int,
    val height: Int,
    val duration: Long,
    val rotation: Int,
)
