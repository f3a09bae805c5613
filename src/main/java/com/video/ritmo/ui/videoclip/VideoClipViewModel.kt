/*
 * Holds the state for trimming a video to a time window and exporting that window with FFmpeg.
 * loadMediaMeta reads metadata on a background thread and posts it to mediaParseLiveData.
 * exportClip and updateSelection both read that posted value, so they need it to have loaded
 * first. updateSelection turns the strip scroll offset and the selection fractions into startTime
 * and endTime. exportClip picks an even output size no larger than 1260 px per side, and
 * startExport then builds and runs the command, whose outcome arrives in exportLiveData. videoUri
 * must be set before any loading starts.
 */
package com.video.ritmo.ui.videoclip

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.context.getDimenPixelSize
import app.obnetro.VideoMetadataReader
import app.ffmpeg.FfmpegCommandBuilder
import app.ffmpeg.FfmpegExecutor
import app.ffmpeg.FfmpegSession
import app.media.StringHasher
import app.media.ThreadUtils
import app.media.joinWithSpaces
import app.media.logDebug
import app.media2.MediaFileInfo
import app.result.StatusResult
import app.support.CacheDirs
import app.thumbnail.BitmapHolder
import app.thumbnail.ClipHelper
import app.thumbnail.ResourceReleaser
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.video.ritmo.R
import com.video.ritmo.ui.template.entity.TemplateInput
import java.io.File
import kotlin.math.ceil
import kotlin.math.min

class VideoClipViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Must be assigned before loadThumbnails, loadMediaMeta or exportClip, as each of them reads
     * it.
     */
    lateinit var  videoUri: Uri
    val thumbnailSize = getDimenPixelSize(R.dimen.change_180px)
    val thumbnailCache = ClipHelper(thumbnailSize)
    lateinit var templateInput: TemplateInput

    /**
     * Holds null when the metadata could not be read, or when it reports a non-positive duration
     * or a zero width or height.
     */
    val mediaParseLiveData = MutableLiveData<MediaFileInfo?>()
    val exportLiveData = MutableLiveData<StatusResult<File>>()

    // 滑选的宽度
    var clipDuration: Long = 10_000
    // 滑选的起始位置的百分比
    private val selectRange = FloatArray(2)
    // 开始截取的位置， 单位为ms
    var startTime: Long = 0
        private set
    // 结束截取的位置，单位为ms
    var endTime: Long = 0
        private set

    fun loadThumbnails(width: Int, height: Int, count: Int, timeInterval: Long): LiveData<BitmapHolder> =
        ResourceReleaser.decodeThumbnails(getApplication(), videoUri, timeInterval,
            thumbnailCache, count, width, height)

    private fun parseMediaMeta() {
        val start = System.currentTimeMillis()
        val info = VideoMetadataReader.readVideoInfo(getApplication(), videoUri)
        val cost = System.currentTimeMillis() - start
        logDebug(this, "VideoClipViewModel", "parse cost:$cost")

        info ?: return mediaParseLiveData.postValue(null)

        if (info.duration <= 0 || info.width == 0 || info.height == 0) {
            return mediaParseLiveData.postValue(null)
        }

        // The window cannot be longer than the video: a 4,000 ms video turns the 10,000 ms default
        // into 4,000.
        clipDuration = min(clipDuration, info.duration)

        mediaParseLiveData.postValue(info)
    }

    fun loadMediaMeta() {
        ThreadUtils.postToBackground { parseMediaMeta() }
    }

    /**
     * Sets the value directly, so it must run on the main thread, and the !! below throws if valid
     * metadata has not been posted yet.
     */
    fun exportClip(startTime: Long, endTime: Long) {
        exportLiveData.value = StatusResult.loading()

        val videoMeta = mediaParseLiveData.value!!

        var dstWidth = videoMeta.width
        var dstHeight = videoMeta.height

        // A 90 or 270 degree source is shown on its side, so the output takes its height as its
        // width.
        if (videoMeta.rotation == 90 || videoMeta.rotation == 270) {
            dstWidth = videoMeta.height
            dstHeight = videoMeta.width
        }

        val maxWidth = 1260F
        // For example, 1920x1080 scales by 1260/1920, giving a height of ceil(708.75) = 709 and a
        // width of 1260.
        if (dstWidth > maxWidth || dstHeight > maxWidth) {
            if (dstWidth > dstHeight) {
                dstHeight = ceil(dstHeight * (maxWidth / dstWidth)).toInt()
                dstWidth = maxWidth.toInt()
            } else {
                dstWidth = ceil(dstWidth * (maxWidth / dstHeight)).toInt()
                dstHeight = maxWidth.toInt()
            }
        }

        // Odd sizes are rounded down to even, so the 709 above becomes 708.
        dstHeight = if (dstHeight % 2 != 0) dstHeight - 1 else dstHeight
        dstWidth = if (dstWidth % 2 != 0) dstWidth - 1 else dstWidth

        logDebug(this, "VideoClipViewModel", "setting output size => [$dstWidth * $dstHeight]")

        ThreadUtils.postToBackground { startExport(dstWidth, dstHeight, startTime, endTime, videoMeta) }
    }


    private fun startExport(
        dstWidth: Int,
        dstHeight: Int,
        startTime: Long,
        endTime: Long,
        videoMeta: MediaFileInfo,
    ) {
        val exportDir = CacheDirs.getExportDir(getApplication())
        // 以视频地址、输出尺寸和截取区间生成文件名
        val md5 = StringHasher.hash(
            listOf(
                videoUri.toString(),
                dstWidth,
                dstHeight,
                startTime,
                endTime
            ).toString()
        )
        val outputFile = File(exportDir, "$md5.mp4")
        // Clears a leftover file from an earlier export with identical parameters before FFmpeg
        // writes to that path.
        if (outputFile.exists()) outputFile.delete()

        // Scaling is requested only when the output size differs from the source size.
        val scale =
            if (videoMeta.width == dstWidth && videoMeta.height == dstHeight) null else "$dstWidth" + "x" + "$dstHeight"
        var duration = (endTime - startTime).toFloat()

        // 时长最多为clipDuration的99%
        if (duration >= clipDuration * 0.99f) duration = clipDuration * 0.99f
        val command = FfmpegCommandBuilder
            .buildCommand(
                FFmpegKitConfig.getSafParameterForRead(getApplication(), videoUri),
                outputFile.absolutePath,
                startTime / 1000f,
                duration / 1000f,
                scale
            )
        logDebug(this, "VideoClipViewModel", "ff cmd:${command.joinWithSpaces()}")

        val start = System.currentTimeMillis()
        // start is captured here so onExportFinished can measure how long the export took.
        FfmpegExecutor.executeAsync(command) { onExportFinished(start, outputFile, it) }
    }

    private fun onExportFinished(
        start: Long,
        outputFile: File,
        it: FfmpegSession,
    ) {
        // A session without a return code posts a failure.
        if (it.returnCode == null)
            return exportLiveData.postValue(StatusResult.failure())

        if (it.returnCode.isSuccess) {
            val time = System.currentTimeMillis() - start
            // An export that finishes in under a second has its success held back for one second
            // before it is delivered on the main thread.
            if (time < 1_000) {
                ThreadUtils.postToMainDelayed({ exportLiveData.value = StatusResult.success(outputFile) }, 1_000)
            } else {
                exportLiveData.postValue(StatusResult.success(outputFile))
            }
        } else {
            exportLiveData.postValue(StatusResult.failure())
        }
    }

    /**
     * offset为选择框移动的偏移
     */
    fun updateSelection(offset: Int, thumbnail: VideoClipThumbnailView, selection: VideoClipSelectionView) {
        val thumbnailLength = thumbnail.getThumbnailLength()
        // Returns on a zero-length strip, which also keeps the division below from running on
        // zero.
        if (thumbnailLength == 0) return

        // Offsets of zero or less give no shift.
        val offsetPercent = if (offset <= 0) 0F else offset.toFloat() / thumbnailLength.toFloat()
        val duration = mediaParseLiveData.value?.duration ?: return

        // Fills selectRange with the start and end fractions of the selection box.
        selection.computeFractions(selectRange)

        val centerStartTime = clipDuration * selectRange[0]
        val centerEndTime = clipDuration * selectRange[1]

        // Example: an offset of 150 on a 600 px strip is 0.25, and 0.25 of a 20,000 ms video gives
        // a shift of 5,000. With fractions [0.1, 0.6] and a clipDuration of 10,000, that yields a
        // start of 6,000 and an end of 11,000.
        val shift =  (offsetPercent * duration).toInt()

        startTime = centerStartTime.toLong() + shift
        // Only the end is clamped, and it is clamped to the video duration.
        endTime = min(centerEndTime.toLong() + shift, duration)
    }

    companion object
}
