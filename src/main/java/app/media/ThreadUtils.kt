/*
 * Routes work to the main thread or to one shared background thread, each through its own Handler.
 */
package app.media

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

object ThreadUtils {
    /**
     * Started when the object is first used; as a single looper thread it runs background tasks
     * one at a time in posting order.
     */
    private val backgroundThread = HandlerThread("ThreadUtils").apply { start() }
    private val backgroundHandler = Handler(backgroundThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 检查当前线程是否为UI线程
     */
    fun assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw RuntimeException("Current thread is not UI Thread")
        }
    }

    /**
     * 在UI线程执行任务
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread, the block runs synchronously before this returns;
            // otherwise it runs later.
            block.invoke()
        } else {
            mainHandler.post { block.invoke() }
        }
    }

    /**
     * 在UI线程执行任务
     */
    fun postToMain(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /**
     * 在UI线程延迟执行任务
     */
    fun postToMainDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    /**
     * 在后台线程执行任务
     */
    fun postToBackground(runnable: Runnable) {
        backgroundHandler.post(runnable)
    }

}
