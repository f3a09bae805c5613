/*
 * Downloads files with OkDownload, tracks the running tasks and reports progress, completion and
 * failure to registered observers. download builds and enqueues a task whose listener forwards
 * progress and end events to every observer. A completed download whose URL ends in "zip" is first
 * unpacked by checkDownloadedAsync through ThreadUtils, and only then reported as complete or
 * failed. The tasks set is shared between download, the listener and cancelTasks, and finished or
 * failed tasks remove themselves from it.
 */
package com.video.ritmo.ui.template.repo

import androidx.annotation.MainThread
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import media.util.FileUtils
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model
import app.media.ThreadUtils
import app.media.ZipUtils
import app.media.logDebug
import java.io.File

class DownloadManager {

    /**
     * Tasks that have been enqueued and have not yet ended with a cause other than SAME_TASK_BUSY.
     */
    private val tasks = mutableSetOf<DownloadTask>()

    fun cancelTasks() {
        // Cancels over a copy in case a cancel callback removes entries from tasks during the
        // loop.
        val localTasks = tasks.toList()
        for (task in localTasks) task.cancel()
        tasks.clear()
    }

    /**
     * The saved name comes from fileName when that is non-empty, otherwise from the URL's last
     * path segment. For url ".../pack.zip": fileName "beat" gives "beat.zip", "beat.mp4" stays as
     * is, and "" gives "pack.zip".
     */
    fun download(url: String, fileName: String, targetDir: String) {
        var file = File(url).name
        if (!fileName.isNullOrEmpty()) {
            if (fileName.indexOf(".") < 0) {
                // No extension given: borrow the one from the URL's file name
                var ext: String
                // The first dot is used, so "a.tar.gz" contributes the extension "tar.gz".
                val dotIndex = file.indexOf(".")
                ext = if (dotIndex < 0) {
                    ""
                } else {
                    file.substring(dotIndex + 1)
                }
                file = if (ext.isNotEmpty()) {
                    "$fileName.$ext"
                } else {
                    fileName
                }
            } else {
                file = fileName
            }
        }
        // Progress is reported at most every 200 ms, and an already completed file is downloaded
        // again rather than passed.
        val task = DownloadTask.Builder(url, File(targetDir))
            .setFilename(file)
            .setMinIntervalMillisCallbackProcess(200)
            .setPassIfAlreadyCompleted(false)
            .build()
        tasks.add(task)
        task.enqueue(object : DownloadListener1() {
            override fun taskStart(task: DownloadTask, model: Listener1Model) {
            }

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                // A fraction from 0 to 1, for example 50 of 200 bytes gives 0.25. When totalLength
                // is 0, float division gives NaN or Infinity instead of throwing.
                val pro = currentOffset.toFloat() / totalLength.toFloat()
                observers.forEach { it.onProgress(pro, task) }
                logDebug(this, "DownloadManager", "url:" + task.url + ", progress:" + pro)
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                logDebug(this, "DownloadManager", "retry url:" + task.url + ", cause:" + cause)
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?, model: Listener1Model) {
                logDebug(this, "DownloadManager", "url:" + task.url + ", end:" + cause + ", ex:" + e)
                when (cause) {
                    EndCause.COMPLETED -> {
                        tasks.remove(task)
                        // The zip check looks at the URL, not the saved name. Observers hear about
                        // the download only after unpacking, and the result of the unpack decides
                        // between onComplete and onFailed.
                        if (url.endsWith("zip")) {
                            checkDownloadedAsync(targetDir, file) { result ->
                                if (result) {
                                    observers.forEach {
                                        it.onComplete(task)
                                    }
                                } else {
                                    observers.forEach {
                                        it.onFailed(task, cause)
                                    }
                                }
                            }
                        } else {
                            observers.forEach {
                                it.onComplete(task)
                            }
                        }
                    }
                    // Another task for the same target is already running, so this one stays in
                    // tasks and observers are not notified.
                    EndCause.SAME_TASK_BUSY -> {
                    }
                    else -> {
                        tasks.remove(task)
                        observers.forEach { it.onFailed(task, cause) }
                    }
                }
            }
        })
    }

    private fun checkDownloadedAsync(
        downloadDir: String, downloadName: String, callback: (Boolean) -> Unit
    ) {
        ThreadUtils.postToBackground(Runnable {
            checkDownloaded(
                downloadDir, downloadName, callback
            )
        })
    }

    /**
     * For "beat.zip" the expected output is the entry "beat" in downloadDir. If unpacking fails,
     * that output is deleted and false is reported. If it succeeds, the archive is deleted and the
     * result is whether "beat" exists. The callback is posted through ThreadUtils.postToMain in
     * both cases.
     */
    private fun checkDownloaded(
        downloadDir: String, downloadName: String, callback: (Boolean) -> Unit
    ) {
        val extendFile = File(
            downloadDir, downloadName.replace(".zip", "")
        )
        if (!ZipUtils.unzip(downloadDir, downloadName)) {
            FileUtils.deleteFile(extendFile)
            ThreadUtils.postToMain(Runnable {
                callback(false)
            })
            return
        }
        FileUtils.deleteFile(File(downloadDir, downloadName))
        val exists = extendFile.exists()
        ThreadUtils.postToMain(Runnable { callback(exists) })
    }


    /**
     * Notified in iteration order for every progress, completion and failure event. A set ignores
     * duplicate registrations.
     */
    private val observers = mutableSetOf<DownloadObserver>()

    fun addObserver(observer: DownloadObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: DownloadObserver) {
        observers.remove(observer)
    }

    fun clearObservers() {
        observers.clear()
    }

    @MainThread
    interface DownloadObserver {
        fun onProgress(progress: Float, task: DownloadTask)
        fun onComplete(task: DownloadTask)
        fun onFailed(task: DownloadTask, cause: EndCause)
    }
}
