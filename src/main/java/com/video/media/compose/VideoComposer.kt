/*
 * Composes a video off the main thread. composeAsync runs runCompose on AsyncTask's shared pool.
 * runCompose checks the configuration, builds a job through the overridable createJob, snaps the
 * job's size to a supported resolution and starts VideoMakerImpl's worker thread. The worker's
 * success, progress and error events become ComposeState values, posted through
 * ThreadUtils.runOnMainThread. A RuntimeException from this path becomes a FAILURE state.
 */
package com.video.media.compose

import android.media.MediaFormat
import android.os.AsyncTask
import android.util.SparseArray
import androidx.annotation.AnyThread
import app.compose.ComposeJob
import app.media.MediaUtils
import app.media.ThreadUtils
import app.render.filter.GlFilter
import com.video.media.compose.core.ComposeEvents
import com.video.media.compose.core.VideoMakerImpl
import media.util.FileUtils
import java.io.File

/**
 * 合成视频，在线程池中异步执行
 */
open class VideoComposer(
    val configuration: Configuration,
) {

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface ComposeCallback {
        fun onComposeStateChange(composeState: ComposeState)
    }

    // 保持编码器的默认格式
    private fun ignoreFormat(format: MediaFormat) {
    }

    /**
     * Throws before any callback runs if width, height or output path is invalid; composeAsync
     * reports that as FAILURE.
     */
    private fun runCompose(realCallback: ComposeCallback) {
        if (configuration.width <= 0) {
            throw RuntimeException("expectedOutputWidth should > 0")
        }
        if (configuration.height <= 0) {
            throw RuntimeException("expectedOutputHeight should > 0")
        }
        if (configuration.outputVideoPath.isEmpty()) {
            throw RuntimeException("outputVideoPath is empty")
        }

        // From here on, every state goes through the main-thread wrapper, not straight to the
        // caller's callback.
        val callback = wrapMainThreadCallback(realCallback)

        // A missing or empty base video reports FAILURE with progress 0 and starts no job, without
        // throwing.
        if (!FileUtils.isFileNonEmpty(configuration.baseVideoPath)) {
            callback.onComposeStateChange(ComposeState(ComposeState.Phase.FAILURE, 0f))
            return
        }

        // Whatever size createJob sets, adjustOutputSize may then replace it.
        val composeJob = this.createJob(configuration)
        adjustOutputSize(composeJob)
        // Each worker event maps to one phase; progress is forwarded as is and mediaSyncTime is
        // dropped.
        VideoMakerImpl(
            composeJob,
            0L,
            object : ComposeEvents.ComposeListener {
                override fun onSuccess(video: File) {
                    callback.onComposeStateChange(ComposeState(ComposeState.Phase.SUCCESS, 1.0f))
                }

                override fun onProgress(progress: Float, mediaSyncTime: Long) {
                    callback.onComposeStateChange(ComposeState(ComposeState.Phase.COMPOSING, progress))
                }

                override fun onError() {
                    callback.onComposeStateChange(ComposeState(ComposeState.Phase.FAILURE, 0f))
                }
            },
            this::ignoreFormat,
        ).startWorkerThread()
    }

    @AnyThread
    fun composeAsync(callback: ComposeCallback) {
        // Returns at once. Only RuntimeException is caught, and it is reported as FAILURE through
        // a fresh main-thread wrapper.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                runCompose(callback)
            } catch (e: RuntimeException) {
                wrapMainThreadCallback(callback).onComposeStateChange(ComposeState(ComposeState.Phase.FAILURE, 0f))
            }
        }
    }

    /**
     * Returns a new callback on each call; each state it receives is handed to
     * ThreadUtils.runOnMainThread.
     */
    fun wrapMainThreadCallback(callback: ComposeCallback): ComposeCallback {
        return ComposeCallback {
            ThreadUtils.runOnMainThread {
                callback.onComposeStateChange(it)
            }
        }
    }

    fun adjustOutputSize(job: ComposeJob) {
        // Entries are looked up by the keys 480, 720 and 1080, and each is read as width then
        // height.
        val sizeMap: SparseArray<IntArray> = MediaUtils.getSupportedResolutions(job.width, job.height, 30)

        val h480 = sizeMap[480]
        val h720 = sizeMap[720]
        val h1080 = sizeMap[1080]

        var width: Int
        var height: Int

        // 720 is preferred, then 1080, then 480; if none exists the job keeps its size. Example: a
        // map holding only 1080 and 480 gives the job the 1080 entry's size.
        if (h720 != null) {
            width = h720[0]
            height = h720[1]
        } else if (h1080 != null) {
            width = h1080[0]
            height = h1080[1]
        } else if (h480 != null) {
            width = h480[0]
            height = h480[1]
        } else {
            width = job.width
            height = job.height
        }

        job.width = width
        job.height = height
    }

    /**
     * Copies the configured width and height as the starting size.
     */
    open fun createJob(configuration: Configuration): ComposeJob {
        val job = ComposeJob(
            configuration.baseVideoPath,
            configuration.outputVideoPath,
            configuration.composeImageFilter,
        )
        job.width = configuration.width
        job.height = configuration.height
        return job
    }

    /**
     * width and height must be above 0 and outputVideoPath non-empty, or runCompose throws.
     */
    class Configuration(
        val width: Int,
        val height: Int,
        val baseVideoPath: String,
        val outputVideoPath: String,
        val composeImageFilter: GlFilter,
    )
}
