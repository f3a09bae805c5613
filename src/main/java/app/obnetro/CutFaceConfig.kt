/*
 * Holds face crop settings read by Gson: a ratio, a scale and optional center offsets on each
 * axis.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

data class CutFaceConfig(
    @SerializedName("faceRatio") val faceRatio: Float,
    @SerializedName("faceScale") val faceScale: Float,
    @SerializedName("centerOffsetX") val centerOffsetX: Float?,
    @SerializedName("centerOffsetY") val centerOffsetY: Float?
) {
    /**
     * Prints under the label CutFace instead of the default data class form.
     */
    override fun toString(): String {
        return "CutFace(faceRatio=$faceRatio, faceScale=$faceScale, centerOffsetX=$centerOffsetX, centerOffsetY=$centerOffsetY)"
    }
}
