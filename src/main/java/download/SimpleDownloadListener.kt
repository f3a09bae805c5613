/*
 * Subclasses implement onStart and onEnd. DownloadListener2 leaves okdownload's other callbacks
 * empty, and taskStart and taskEnd just forward here.
 */
package download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2

/**
 * An okdownload listener that reports only the start and the end of a task.
 */
abstract class SimpleDownloadListener : DownloadListener2() {

    abstract fun onStart(task: DownloadTask)

    abstract fun onEnd(task: DownloadTask, cause: EndCause, realCause: Exception?)

    override fun taskStart(task: DownloadTask) = onStart(task)

    /**
     * cause says how the task ended; realCause holds the exception when there is one.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) = onEnd(task, cause, realCause)
}
