/*
 * Pairs a video code with an optional CutFaceConfig. SpecialEffects reads it under the maYiYaHei
 * key. Equality and hash use both fields.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class FaceVideoData {
    @SerializedName("videoCode")
    val videoCode: String = ""

    @SerializedName("cutFace")
    val cutFace: CutFaceConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FaceVideoData) return false
        if (videoCode != other.videoCode) return false
        if (cutFace != other.cutFace) return false
        return true
    }

    override fun hashCode(): Int {
        // A null cutFace hashes as 0. CutFaceConfig is a data class, so equal crops hash equally.
        return videoCode.hashCode() * 31 + (cutFace?.hashCode() ?: 0)
    }

    override fun toString(): String {
        // Prints under the label MaYiYaHei, which matches the JSON key rather than the class name.
        return "MaYiYaHei(videoCode=$videoCode, cutFace=$cutFace)"
    }
}
