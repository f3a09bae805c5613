/*
 * Returns server time as the last synced value plus the elapsedRealtime passed since that sync, or
 * device wall time while the base is 0.
 */
package app.order

import android.os.SystemClock

class ServerClock {
    private var baseTime : Long = 0
    private var elapsedRealtimeAtSync : Long = 0

    @Synchronized
    fun getCurrentTime() : Long {
        if (baseTime == 0L){
            return System.currentTimeMillis()
        }
        val now = SystemClock.elapsedRealtime()
        val delta = now - elapsedRealtimeAtSync
        // Example: a base of 1000000 synced at elapsed 5000, read at elapsed 8000, gives 1003000.
        return baseTime + delta
    }

    @Synchronized
    fun getBaseTime() : Long = baseTime

    @Synchronized
    fun setBaseTime(time: Long) {
        require(time >= 0) { "invalid time:$time" }
        baseTime = time
        elapsedRealtimeAtSync = SystemClock.elapsedRealtime()
    }
}
