/*
 * Gives the renderer a frame file by index from either one image or a directory of images; load
 * must be called first, as both sources report no frames until then.
 */
package app.video

import java.io.File

/**
 * Image files played as frames of an effect layer.
 */
interface FrameSource {
    val frameCount: Int
    val frameRate: Int

    fun load()

    /**
     * The file of frame index; past the end it wraps round when loop is set, else it stays on the
     * last frame. Null when there are no frames.
     */
    fun getFile(index: Int, loop: Boolean): File?
}

/** A single image shown for every frame. */
class FileFrameSource(private val path: String) : FrameSource {
    override var frameCount = 0
        private set
    override val frameRate = 0

    override fun load() {
        // Counts only an existing regular file; a missing path or a directory leaves zero frames.
        frameCount = if (File(path).isFile) 1 else 0
    }

    /**
     * Every index, negative ones included, gives the same file.
     */
    override fun getFile(index: Int, loop: Boolean): File? = if (frameCount > 0) File(path) else null
}

/** The image files of a directory in name order. */
class DirectoryFrameSource(private val dir: File, override val frameRate: Int) : FrameSource {
    private var files: List<File> = emptyList()

    /**
     * Same as frameCount; both reflect the last load.
     */
    val fileCount: Int get() = files.size
    override val frameCount: Int get() = files.size

    override fun load() {
        // Sorted by file name, so 001.jpg, 002.jpg and on play in order; a path that is not a
        // readable directory gives no files.
        files = dir.listFiles { file -> file.isFile }?.sortedBy { it.name } ?: emptyList()
    }

    override fun getFile(index: Int, loop: Boolean): File? {
        if (files.isEmpty()) return null
        val i = index.coerceAtLeast(0)
        // E.g. 5 files and index 7: loop gives files[2], otherwise the last, files[4]; negative
        // indexes act as 0.
        return if (loop) files[i % files.size] else files[minOf(i, files.size - 1)]
    }
}
