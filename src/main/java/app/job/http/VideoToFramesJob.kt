/*
 * Decodes a video file into a folder of frames for later jobs. run validates the inputs and
 * reports a cached folder at once when one exists; otherwise it starts a plain thread and returns.
 * Completion arrives through FramesCallback, which caches the folder and publishes it under
 * KEY_OUT_FRAMES_DIR before calling onSuccess. Decoder errors and exceptions thrown by the decode
 * call both report -5.
 */
package app.job.http

import android.content.Context
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import media.util.FileUtils
import app.video.FrameExtractor
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import java.io.File

class VideoToFramesJob : Job {

    /**
     * Holds everything needed to finish the job from the decoder's thread, since run has already
     * returned by the time these callbacks fire.
     */
    private class FramesCallback(
        private val cacheControl: WorkflowCacheControl,
        private val cacheKey: String,
        private val outputFramesPath: String,
        private val jobData: JobData,
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String?) -> Unit
    ) : FrameExtractor.FrameListener {

        override fun onProgress(f: Float) {
        }

        /**
         * The cache is written only on success, so a failed decode leaves no entry and the next
         * run decodes again.
         */
        override fun onComplete(i: Int) {

            cacheControl.putCache(
                cacheKey,
                outputFramesPath
            )

            jobData[KEY_OUT_FRAMES_DIR] = outputFramesPath

            AppLogger.log(
                LOG_TAG,
                "视频解序列帧成功:$outputFramesPath"
            )

            onSuccess()
        }

        override fun onError(
            e: Throwable
        ) {

            onFailure(
                -5,
                e.toString()
            )
        }
    }

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit
    ) {

        val videoPath =
            data.getString(KEY_IN_VIDEO_PATH)

        val saveDir =
            data.getString(KEY_IN_SAVE_DIR)

        if (!data.hasAllNonNull(videoPath, saveDir)) {

            onFailure(-1, null)

            return
        }

        if (!FileUtils.isFileNonEmpty(videoPath)) {

            onFailure(-3, null)

            return
        }

        val inputVideo =
            File(videoPath)

        // File length is part of the key, so a file replaced at the same path with a different
        // size misses the cache.
        val cacheKey =
            cacheControl.buildKeyFromObjects(
                LOG_TAG,
                videoPath,
                inputVideo.length()
            )

        val cachePath =
            cacheControl.getCachedValue(
                cacheKey,
                WorkflowCacheControl.CacheType.FILE_PATH
            )

        // On a hit, onSuccess is called synchronously on the caller's thread, unlike on the decode
        // path.
        if (cachePath != null) {

            AppLogger.log(
                LOG_TAG,
                "视频序列帧从缓存中获取:$cachePath"
            )

            data[KEY_OUT_FRAMES_DIR] = cachePath

            onSuccess()

            return
        }

        // nanoTime gives a new folder per decode, and the delete clears only a leftover with that
        // exact name.
        val outputFramesDir =
            File(
                saveDir,
                "frames_" + System.nanoTime()
            )

        val outputFramesPath =
            outputFramesDir.absolutePath

        FileUtils.deleteRecursive(outputFramesPath)

        outputFramesDir.mkdirs()

        val decoder =
            FrameExtractor(
                FramesCallback(
                    cacheControl,
                    cacheKey,
                    outputFramesPath,
                    data,
                    onSuccess,
                    onFailure
                )
            )

        Thread {

            decodeFramesTask(
                decoder,
                videoPath,
                outputFramesDir,
                onFailure
            )

        }.start()
    }

    companion object {

        const val KEY_IN_VIDEO_PATH =
            "VideoToFramesJob_key_in_video_path"

        const val KEY_IN_SAVE_DIR =
            "VideoToFramesJob_key_in_save_dir"

        const val KEY_OUT_FRAMES_DIR =
            "VideoToFramesJob_key_out_frames_dir"

        private const val LOG_TAG =
            "VideoToFramesJob"

        /**
         * Runs on the new thread and sets the size cap just before decoding. An exception reports
         * -5 directly, the same code the listener uses for decoder errors.
         */
        private fun decodeFramesTask(
            decoder: FrameExtractor,
            videoPath: String,
            outputFramesDir: File,
            onFailure: (Int, String?) -> Unit
        ) {

            try {

                decoder.setMaxSize(
                    1024,
                    1024
                )

                decoder.extractFramesFromPath(
                    videoPath,
                    outputFramesDir
                )

            } catch (e: Exception) {

                e.printStackTrace()

                onFailure(
                    -5,
                    e.toString()
                )
            }
        }
    }
}
