/*
 * Keeps only the two return-code flags the app reads from an FFmpegKit session.
 */
package app.ffmpeg

/**
 * The end of one ffmpeg run; [returnCode] is null while it has no exit value.
 */
class FfmpegSession(val returnCode: ReturnCode?) {

    class ReturnCode(val isSuccess: Boolean, val isCancel: Boolean)
}
