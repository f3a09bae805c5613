/*
 * Works as an uncaught-exception handler that checks the failure and each of its causes for a
 * storage error. On a match it shows a toast, reports the error, closes every app task and exits
 * the process. Anything else goes to the previous handler, if there is one.
 */
package app.support

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteFullException
import android.widget.Toast
import com.video.ritmo.utils.ExternalCacheException
import kotlin.system.exitProcess

/**
 * 全局异常捕获
 */
internal class CrashHandler(
    private val appContext: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    fun handleStorageError(throwable: Throwable): Boolean {
        if (throwable is ExternalCacheException || throwable is SQLiteFullException) {
            // Wrapped because showing a toast can throw on a crashing or looper-less thread, and
            // that must not stop the report and exit.
            runCatching { Toast.makeText(appContext, "缓存空间不足, 无法正常使用.", Toast.LENGTH_LONG).show() }
            CrashReporter.reportException(throwable)
            finishTasksAndExit()
            return true
        }
        return false
    }

    fun finishTasksAndExit() {
        val activityManager =
            appContext.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appTask in activityManager.appTasks) {
            appTask.finishAndRemoveTask()
        }
        exitProcess(0)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (!handleException(t, e)) {
            defaultHandler?.uncaughtException(t, e)
        }
    }

    /**
     * 处理异常
     */
    fun handleException(t: Thread, e: Throwable): Boolean {
        return handleCauseChain(e)
    }

    fun handleCauseChain(e: Throwable?): Boolean {
        if (e == null) return false
        if (handleStorageError(e)) return true

        // Recurses through the causes, so a storage error wrapped inside another exception still
        // triggers the shutdown.
        return handleCauseChain(e.cause)
    }
}
