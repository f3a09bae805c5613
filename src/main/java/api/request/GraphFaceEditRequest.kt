package api.request

import com.google.gson.annotations.SerializedName

/**
 * 人脸重绘
 */
data class GraphFaceEditRequest(
    @SerializedName("async") val async: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("cloud_tag") val cloudTag: Int,
    @SerializedName("img1_url") val img1Url: String,
    @SerializedName("img2_url") val img2Url: String? = null,
    @SerializedName("coeff") val coeff: String? = null,
    @SerializedName("target_age") val targetAge: String? = null,
    @SerializedName("style") val style: Int? = null,
    @SerializedName("ratio") val ratio: Float? = null,
    @SerializedName("fps") val fps: String? = null,
    @SerializedName("remove_background") val removeBackground: Int? = null,
    @SerializedName("output_media_type") val outputMediaType: Int = 2
)
