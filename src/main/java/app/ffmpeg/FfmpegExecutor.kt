/*
 * Wraps FFmpegKit's async call and copies its return code into FfmpegSession, so callers see no
 * FFmpegKit types; a missing code stays null.
 */
package app.ffmpeg

import com.arthenica.ffmpegkit.FFmpegKit

/**
 * Runs ffmpeg off the calling thread and hands the finished session to [callback] on ffmpeg's
 * thread.
 */
object FfmpegExecutor {

    fun executeAsync(command: Array<String>, callback: (FfmpegSession) -> Unit) {
        FFmpegKit.executeWithArgumentsAsync(command) { session ->
            val code = session.returnCode?.let {
                FfmpegSession.ReturnCode(it.isValueSuccess, it.isValueCancel)
            }
            callback(FfmpegSession(code))
        }
    }
}
