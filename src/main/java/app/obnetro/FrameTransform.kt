/*
 * Holds one frame's placement. Rotation is read from the key rotaion. Omitted keys default to a
 * centered position of 0.5, unit scale and full alpha.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class FrameTransform {
    @SerializedName("rotaion")
    val rotation: Float = 0f

    @SerializedName("positionX")
    val positionX: Float = 0.5f

    @SerializedName("positionY")
    val positionY: Float = 0.5f

    @SerializedName("scaleX")
    val scaleX: Float = 1.0f

    @SerializedName("scaleY")
    val scaleY: Float = 1.0f

    @SerializedName("alpha")
    val alpha: Float = 1.0f
}
