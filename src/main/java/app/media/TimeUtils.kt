/*
 * Formats millisecond durations as minutes and seconds and logs tick markers.
 */
package app.media

import java.util.concurrent.TimeUnit

object TimeUtils {

    /**
     * 格式化时长
     *
     * @param durationMillis  时长(毫秒)
     * @return [String] 值如: 0:18
     */
    fun formatDuration(durationMillis: Long): String {
        if (durationMillis > 0) {
            val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis)
            // Seconds left after whole minutes: 78000 ms gives 1 minute and 18 seconds, "1:18";
            // minutes are not capped, so an hour shows as "60:00".
            val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis))
            return String.format("%d:%02d", minutes, seconds)
        }
        return "0:00"
    }

    fun logTick(tag: String) {
        logDebug("[ Tick ]", "================>> $tag")
    }
}
