/*
 * Holds a frame rate, a start and end frame window, the FrameTransform list read from the key
 * frameJsonPath, and a stop-on-final-frame flag.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class FrameAnimation(
    @SerializedName("frameFps") val frameFps: Int,
    @SerializedName("startFrame") val startFrame: Int,
    @SerializedName("endFrame") val endFrame: Int,
    @SerializedName("frameJsonPath") val frameData: List<FrameTransform>,
    @SerializedName("stopOnFinalFrame") val stopOnFinalFrame: Boolean
)
