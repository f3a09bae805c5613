/*
 * Turns a download task's end callback into the result of a suspended coroutine: the downloaded
 * file on completion, or an exception naming the URL otherwise.
 */
package com.video.ritmo.model.repository

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import download.SimpleDownloadListener
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MaterialDownloadListener(
    private val continuation: Continuation<File>, private val materialUrl: String
) : SimpleDownloadListener() {

    override fun onStart(task: DownloadTask) {}

    override fun onEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
        // Any other end cause, such as an error or a cancel, fails the coroutine, and the passed
        // exception e is not attached.
        when (cause) {
            EndCause.COMPLETED -> task.file?.let { continuation.resume(it) }
            else -> continuation.resumeWithException(
                Exception("Failed to download material: $materialUrl")
            )
        }
    }
}
