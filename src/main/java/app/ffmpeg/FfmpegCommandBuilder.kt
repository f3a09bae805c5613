/*
 * Assembles the arguments in ffmpeg's order: options, input, the optional size, codecs, and the
 * output last.
 */
package app.ffmpeg

/**
 * Builds the ffmpeg arguments that cut [durationSec] seconds from [startSec] of [input] into the
 * mp4 [output], scaled to [scale] ("WxH") when one is given.
 */
object FfmpegCommandBuilder {

    fun buildCommand(
        input: String,
        output: String,
        startSec: Float,
        durationSec: Float,
        scale: String?
    ): Array<String> {
        // -ss and -t come before -i, so they seek and limit the input, and -y overwrites the
        // output; 2.5f becomes "2.5".
        val args = arrayListOf("-y", "-ss", startSec.toString(), "-t", durationSec.toString(), "-i", input)
        if (scale != null) {
            args += listOf("-s", scale)
        }
        args += listOf("-c:v", "libx264", "-c:a", "aac", output)
        return args.toTypedArray()
    }
}
