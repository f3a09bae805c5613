/*
 * Turns a mask image path, resolved against an extraction directory, into a loaded FrameSource,
 * and exposes the timing limits and the reverse alpha flag around it. loadFrames uses a
 * FileFrameSource for a plain file, for a folder with one entry, or for a folder whose
 * DirectoryFrameSource counts one file. A folder with more entries gets a DirectoryFrameSource.
 * Each source has load called before it is stored. Callers then read the result through
 * getFrameSource.
 */
package app.obnetro

import app.video.DirectoryFrameSource
import app.video.FileFrameSource
import app.video.FrameSource
import com.google.gson.annotations.SerializedName
import java.io.File

class MaskedFrameEffect(
    @SerializedName("frameAnimation") private val frameAnimation: FrameAnimation?,
    @SerializedName("maskImagePath") private val maskImagePath: String?,
    @SerializedName("reverseAlpha") private val reverseAlpha: Boolean,
    @SerializedName("imageFrameFps") private val imageFrameFps: Int,
    @SerializedName("limitStartTime") private val limitStartTime: Long,
    @SerializedName("limitEndTime") private val limitEndTime: Long
) {
    /**
     * Assigned only by loadFrames or setFrameSource, and null until a mask is found.
     */
    private var frameSource: FrameSource? = null
    private var frames: List<FrameTransform>? = null

    fun getImageFrameFps(): Int = imageFrameFps
    fun getLimitEndTime(): Long = limitEndTime
    fun getLimitStartTime(): Long = limitStartTime
    fun getFrameSource(): FrameSource? = frameSource
    fun isReverseAlpha(): Boolean = reverseAlpha

    fun loadFrames(extractDirPath: String) {
        if (frames != null) return
        if (maskImagePath != null) {
            // maskImagePath is relative to extractDirPath. If the path does not exist, frameSource
            // is left as it was.
            val maskFile = File(extractDirPath, maskImagePath)
            if (maskFile.exists()) {
                if (maskFile.isFile) {
                    setFrameSource(FileFrameSource(maskFile.absolutePath).apply {
                        load()
                    })
                } else {
                    // listFiles gives null when the listing fails. Both that and an empty folder
                    // leave frameSource as it was.
                    val list = maskFile.listFiles()
                    if (list != null && list.isNotEmpty()) {
                        // A folder holding only mask.png is used directly as one file. Two or more
                        // entries are played by a DirectoryFrameSource at imageFrameFps.
                        frameSource = (if (list.size == 1) {
                            FileFrameSource(list[0].absolutePath).apply { load() }
                        } else {
                            DirectoryFrameSource(maskFile, getImageFrameFps()).apply { load() }
                        })
                        // A directory holding a single frame is played as a plain file source
                        if (frameSource is DirectoryFrameSource && (frameSource as DirectoryFrameSource).fileCount == 1) {
                            // getFile(0, true) is asserted non-null with !!, so a null result
                            // throws here.
                            setFrameSource(FileFrameSource(
                                (frameSource as DirectoryFrameSource).getFile(
                                    0,
                                    true
                                )!!.absolutePath
                            ).apply { load()
                            })
                        }
                    }
                }
            }
        }
        // Runs for whatever source is current, including one kept from an earlier call, and passes
        // its frame count and rate on.
        frameSource?.let {
            setFrameCount(it.frameCount)
            setFrameRate(it.frameRate)
        }
    }

    fun setFrameSource(frameSource: FrameSource?) {
        this.frameSource = frameSource
    }

    fun setFrameRate(frameRate: Int) {
    }

    fun setFrameCount(frameCount: Int) {
    }
}
