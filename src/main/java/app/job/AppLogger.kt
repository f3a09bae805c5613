package app.job

import android.util.Log

/**
 * Log output of the workflow jobs.
 */
object AppLogger {
    private const val TAG = "Workflow"

    fun log(msg: String) = log(TAG, msg)

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(msg: String) {
        Log.i(TAG, msg)
    }
}
