/*
 * Holds timing and blending for an image sequence: start time, duration, output fps, image count,
 * blend mode and a separate sequence fps.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

data class ImageSequenceConfig(
    @SerializedName("startTime") val startTime: Float,
    @SerializedName("duration") val duration: Float,
    @SerializedName("fps") val fps: Int,
    @SerializedName("imageCount") val imageCount: Int,
    @SerializedName("blendMode") val blendMode: Int,
    @SerializedName("imageSquenceFPS") val imageSequenceFps: Int
) {
    /**
     * Labels imageSequenceFps as maskFps in the output.
     */
    override fun toString(): String {
        return "ImageSequenceConfig(startTime=$startTime, duration=$duration, fps=$fps, imageCount=$imageCount, blendMode=$blendMode, maskFps=$imageSequenceFps)"
    }
}
