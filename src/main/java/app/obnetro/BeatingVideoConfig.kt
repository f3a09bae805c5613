/*
 * Holds one video template as Gson reads it: output size, fps and duration, a base video, image
 * sequence names, a shader string and the SpecialEffects list. The no-argument constructor runs
 * the initializers, so any key the JSON omits keeps its zero or null default.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class BeatingVideoConfig {
    @SerializedName("beatingName")
    private val beatingName: String? = null

    @SerializedName("duration")
    val duration: Float = 0f

    @SerializedName("fps")
    val fps: Int = 0

    @SerializedName("width")
    val width: Int = 0

    @SerializedName("height")
    val height: Int = 0

    @SerializedName("userSourceNumber")
    private val userSourceNumber: Int = 0

    @SerializedName("configNumber")
    val configNumber: Int = 0

    @SerializedName("baseVideo")
    val baseVideo: String? = null

    /**
     * Gson reads this from the key imageSquenceList, not from the property name.
     */
    @SerializedName("imageSquenceList")
    val imageSequenceList: List<String>? = null

    @SerializedName("specialEffects")
    val specialEffects: List<SpecialEffects>? = null

    @SerializedName("customShader")
    val customShader: String? = null
}
