/*
 * Holds the effect settings for one source, named by sourceIndex, as Gson reads them from a
 * BeatingVideoConfig's specialEffects list. Each kind of effect is a nullable field that stays
 * null when the JSON omits it. Nothing here limits how many are set at once. equals, hashCode and
 * toString cover all nine fields.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class SpecialEffects {
    @SerializedName("sourceIndex")
    val sourceIndex: Int = 0

    /**
     * Read from the JSON key maYiYaHei into a FaceVideoData.
     */
    @SerializedName("maYiYaHei")
    val faceVideoData: FaceVideoData? = null

    @SerializedName("swapFaceVideoCode")
    val swapFaceVideoCode: String? = null

    @SerializedName("artId")
    val artId: Int? = null

    @SerializedName("autoColor")
    val autoColor: Boolean? = null

    /**
     * This is separate from the cutFace inside faceVideoData, and both may be present.
     */
    @SerializedName("cutFace")
    val cutFace: CutFaceConfig? = null

    @SerializedName("faceEditData")
    val faceEditData: FaceEditData? = null

    @SerializedName("videoCartoonData")
    val videoCartoonData: VideoCartoonData? = null

    @SerializedName("multiSwapFaceData")
    val multiSwapFaceData: MultiSwapFaceData? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpecialEffects) return false
        if (sourceIndex != other.sourceIndex) return false
        // Nested objects compare by their own equals: CutFaceConfig, FaceEditData and
        // MultiSwapFaceData as data classes, and FaceVideoData through its override.
        if (faceVideoData != other.faceVideoData) return false
        if (swapFaceVideoCode != other.swapFaceVideoCode) return false
        if (artId != other.artId) return false
        if (autoColor != other.autoColor) return false
        if (cutFace != other.cutFace) return false
        if (faceEditData != other.faceEditData) return false
        if (videoCartoonData != other.videoCartoonData) return false
        if (multiSwapFaceData != other.multiSwapFaceData) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from sourceIndex and folds each nullable field with multiplier 31, with null
        // adding 0. It must change together with equals whenever a field is added.
        var result = sourceIndex
        result = 31 * result + (faceVideoData?.hashCode() ?: 0)
        result = 31 * result + (swapFaceVideoCode?.hashCode() ?: 0)
        result = 31 * result + (artId?.hashCode() ?: 0)
        result = 31 * result + (autoColor?.hashCode() ?: 0)
        result = 31 * result + (cutFace?.hashCode() ?: 0)
        result = 31 * result + (faceEditData?.hashCode() ?: 0)
        result = 31 * result + (videoCartoonData?.hashCode() ?: 0)
        result = 31 * result + (multiSwapFaceData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // faceVideoData prints under maYiYaHei, and faceEditData and videoCartoonData print under
        // shortened labels.
        return "SpecialEffects(sourceIndex=$sourceIndex, maYiYaHei=$faceVideoData, swapFaceVideoCode=$swapFaceVideoCode, artId=$artId, autoColor=$autoColor, cutFace=$cutFace, faceEdit=$faceEditData, videoCartoon=$videoCartoonData, multiSwapFaceData=$multiSwapFaceData)"
    }
}
