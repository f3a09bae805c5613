/*
 * Turns a list of source media into prepared inputs for later jobs. Each image is copied into a
 * local folder and compressed with Luban. Each video is either passed through unchanged or, when
 * frame conversion is requested, decoded into a folder of frames on a pooled thread while run
 * waits. Results go into a per-slot list published under key_out_compress_medias, and frame
 * folders go under createFrameOut keys for the same slot. Image paths and frame folders are stored
 * in WorkflowCacheControl, so a repeated Uri skips the work.
 */
package app.job.http

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.video.ritmo.template.contract.EffectsTaskGraphProvider
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import kotlin.jvm.internal.Ref.BooleanRef
import media.util.BitmapUtils
import media.util.FileUtils
import app.obnetro.EffectTrack
import top.zibin.luban.Luban
import util.FileNameUtils
import app.video.FrameExtractor
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import java.io.File
import java.util.concurrent.CountDownLatch

class MediaCompressJob : Job {

    companion object {
        /**
         * Runs on the pool thread. The latch is counted down both after a normal return and after
         * any Exception, which releases the thread waiting in extractFrames. An exception forces
         * the shared flag to false, whatever the listener set.
         */
        private fun decodeFrames(
            decoder: FrameExtractor,
            context: Context,
            videoPath: Uri,
            outputFramesDir: File,
            countdownLatch: CountDownLatch,
            isSuccess: BooleanRef
        ) {
            try {
                decoder.extractFrames(context, videoPath, outputFramesDir)
                countdownLatch.countDown()
            } catch (e: Exception) {
                e.printStackTrace()
                isSuccess.element = false
                countdownLatch.countDown()
            }
        }
    }

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit
    ) {
        val media = data["key_in_source_medias"]
        val cfg = data["key_in_source_config"]

        val trackList = cfg as? List<EffectTrack>

        val toEffects =
            data.getBoolean("key_in_output_to_effects")

        val copyDir =
            data.getString("key_in_frame_out_dir")

        val autoVideoToFrames =
            data.getBoolean("key_in_need_video_to_frames")

        if (!data.hasAllNonNull(media)) {
            onFailure(-1, "输入资源有误, media:$media")
            return
        }

        // Tracks matter only for frame conversion, so a missing track list is accepted when videos
        // are passed through unchanged.
        if (trackList == null && autoVideoToFrames) {
            onFailure(-1, "输入资源有误, cfg:$trackList")
            return
        }

        val mediaList =
            media as? List<*>
                ?: run {
                    onFailure(-1, "输入格式需要为List<Uri>")
                    return
                }

        val compressResultSources = mutableListOf<Uri>()

        val originIterator = mediaList.iterator()

        // slotIndex counts every input position, null ones included, so frame output keys and
        // track lookups stay aligned with the original list order.
        var slotIndex = 0

        while (originIterator.hasNext()) {

            val uri = originIterator.next() as Uri?

            if (uri == null) {
                // A null slot keeps its place as Uri.EMPTY, so result index i still matches input
                // index i.
                compressResultSources.add(Uri.EMPTY)
                slotIndex++
                continue
            }

            // The frame flag is part of the key, so the same Uri processed with and without frame
            // conversion gets separate cache entries.
            val cacheKey =
                cacheControl.buildKeyFromObjects(
                    "MediaCompressJob",
                    uri.toString(),
                    autoVideoToFrames
                )

            val cache =
                cacheControl.getCachedValue(
                    cacheKey,
                    WorkflowCacheControl.CacheType.FILE_PATH
                )

            if (cache != null) {

                val file = File(cache)

                // A cached directory comes from earlier frame extraction: the result list keeps
                // the original video Uri, and the folder is published again as that slot's frame
                // output. A cached file is an earlier compressed image.
                if (file.isDirectory) {

                    compressResultSources.add(uri)

                    data[EffectsTaskGraphProvider.JOB_OUT_NAMES.createFrameOut(slotIndex)] =
                        Uri.fromFile(file)

                    AppLogger.log(
                        "MediaCompressJob",
                        "压缩资源加入缓存序列帧:$cache"
                    )

                } else {

                    compressResultSources.add(Uri.fromFile(file))

                    AppLogger.log(
                        "MediaCompressJob",
                        "压缩资源使用缓存图片:$cache"
                    )
                }

            } else {

                // Anything not recognised as an image is treated as video, and its original Uri
                // goes into the result list whether or not frames are made.
                if (!BitmapUtils.isImageUri(context, uri)) {

                    compressResultSources.add(uri)

                    if (!autoVideoToFrames) {

                        AppLogger.log(
                            "MediaCompressJob",
                            "video uri:$uri, 由于是直出效果, 直接略过"
                        )

                    } else {

                        AppLogger.log(
                            "MediaCompressJob",
                            "video uri:$uri, 开始转序列帧"
                        )

                        // The track at the same slot index limits decode length. On failure frames
                        // is null, so nothing is cached or published and a later run decodes
                        // again.
                        val frames =
                            extractFrames(
                                context,
                                uri,
                                copyDir,
                                trackList?.getOrNull(slotIndex)
                            )

                        if (frames != null) {

                            val framePath = frames.path!!

                            cacheControl.putCache(
                                cacheKey,
                                framePath
                            )

                            data[EffectsTaskGraphProvider.JOB_OUT_NAMES.createFrameOut(slotIndex)] =
                                frames
                        }

                        AppLogger.log(
                            "MediaCompressJob",
                            "视频压缩结果 -> 路径:$frames"
                        )
                    }

                } else {

                    // The copy is named from the Uri string, so the same Uri maps to the same file
                    // name. Calling getCopyCacheDir here may prune older copies first.
                    val fileName =
                        FileNameUtils.toFileName(uri.toString())

                    var compressedFile =
                        File(
                            getCopyCacheDir(context),
                            fileName
                        )

                    FileUtils.copyUriToFile(
                        context,
                        uri,
                        compressedFile
                    )

                    try {

                        // Luban leaves files below 200 KB as they are. If it throws or returns
                        // nothing, the uncompressed copy is used and cached instead.
                        val list =
                            Luban.with(context)
                                .ignoreBy(200)
                                .load(compressedFile)
                                .get()

                        val zipFile =
                            list.firstOrNull()

                        if (zipFile != null) {
                            compressedFile = zipFile
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val compressedPath =
                        compressedFile.absolutePath

                    compressResultSources.add(Uri.fromFile(compressedFile))

                    cacheControl.putCache(
                        cacheKey,
                        compressedPath
                    )

                    AppLogger.log(
                        "MediaCompressJob",
                        "图片压缩结果 -> 路径:$compressedPath"
                    )
                }
            }

            slotIndex++
        }

        // Consumers read result i as the output for input i, so on a count mismatch nothing is
        // published.
        if (mediaList.size != compressResultSources.size) {

            onFailure(
                -3,
                "文件数量不一致"
            )

            return
        }

        data["key_out_compress_medias"] =
            compressResultSources

        // Also exposes each slot under its photo task output name, the key that
        // TemplateFilterCreateJob falls back to when a slot has no frame output.
        if (toEffects) {

            for (i in compressResultSources.indices) {

                data[EffectsTaskGraphProvider.JOB_OUT_NAMES.createPhotoTaskOutName(i)] =
                    compressResultSources[i]
            }
        }

        onSuccess()
    }

    // Decodes the video into a new frames directory and blocks until the decoder thread is done.
    fun extractFrames(
        context: Context,
        uri: Uri,
        cacheDirPath: String?,
        trackEffect: EffectTrack?
    ): Uri? {

        // Starts false, so a decode that ends without the listener reporting completion counts as
        // failure.
        val isSuccess = BooleanRef()
        val countdownLatch = CountDownLatch(1)

        // nanoTime gives a fresh folder name per call, and the delete clears only a leftover with
        // that exact name. A null cacheDirPath makes File use the child name alone, a relative
        // path.
        val outputDir =
            File(
                cacheDirPath,
                "frames_" + System.nanoTime()
            )

        val outputDirPath =
            outputDir.absolutePath

        FileUtils.deleteRecursive(outputDirPath)

        outputDir.mkdirs()

        val decoder =
            FrameExtractor(
                DecodeResultListener(isSuccess)
            )

        decoder.setMaxSize(
            1024,
            1024
        )

        if (trackEffect != null) {

            // Decode length is the track span plus 1000: startTime 2.0 and endTime 5.5 give 3.5 ×
            // 1000 + 1000 = 4500. Without a track, setMaxTimeMs is not called.
            val max =
                ((trackEffect.endTime -
                        trackEffect.startTime) *
                        1000f +
                        1000f).toLong()

            decoder.setMaxTimeMs(max)
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            decodeFrames(
                decoder,
                context,
                uri,
                outputDir,
                countdownLatch,
                isSuccess
            )
        }

        // Blocks the thread running run until the pool task finishes, so the videos in one run are
        // decoded one at a time.
        countdownLatch.await()

        return if (isSuccess.element)
            Uri.fromFile(outputDir)
        else
            null
    }

    private class DecodeResultListener(
        private val isSuccess: BooleanRef
    ) : FrameExtractor.FrameListener {

        override fun onComplete(i: Int) {
            isSuccess.element = true
        }

        override fun onError(
            e: Throwable
        ) {
            isSuccess.element = false
        }

        override fun onProgress(
            f: Float
        ) {
        }
    }

    // Once more than 16 copied files pile up, they are sorted by modification time and the first 10 deleted.
    fun getCopyCacheDir(
        context: Context
    ): File {

        val file =
            File(
                context.externalCacheDir,
                "copyDir"
            )

        if (!file.exists()) {

            file.mkdirs()

        } else {

            val listFiles =
                file.listFiles()

            // A null listing counts as zero files, so no cleanup happens.
            val size =
                listFiles?.size ?: 0

            if (size > 16) {

                if (size > 1) {

                    listFiles.sortWith(
                        ModifiedTimeComparator()
                    )
                }

                for (f in listFiles.take(10)) {

                    f.delete()
                }

                AppLogger.log(
                    "MediaCompressJob",
                    "执行缓存文件夹清理..."
                )
            }
        }

        return file
    }

    /**
     * Sorts ascending by modification time, so the oldest copies come first and are the ones
     * deleted. With 17 files, the 10 oldest go and 7 remain.
     */
    private class ModifiedTimeComparator :
        Comparator<File> {

        override fun compare(
            o1: File,
            o2: File
        ): Int {

            return o1.lastModified()
                .compareTo(o2.lastModified())
        }
    }
}
