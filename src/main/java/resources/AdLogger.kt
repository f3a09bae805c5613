/*
 * Writes every line at debug level, with the slot's printName in brackets; the Logger switch does
 * not affect it.
 */
package resources

import android.util.Log
import app.ad.AdDescriptor

/**
 * Log lines of the ad layer, tagged with the slot they belong to.
 */
object AdLogger {
    private const val TAG = "AdLogger"

    @JvmStatic
    fun log(descriptor: AdDescriptor, message: String) {
        Log.d(TAG, "[${descriptor.printName}] $message")
    }
}
