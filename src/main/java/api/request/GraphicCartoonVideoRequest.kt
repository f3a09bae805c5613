package api.request

import com.google.gson.annotations.SerializedName

/**
 * 漫画视频
 */
data class GraphicCartoonVideoRequest(
    @SerializedName("async") val async: Int,
    @SerializedName("style") val style: Int,
    @SerializedName("video_url") val videoUrl: String,
    @SerializedName("cartoon_type") val cartoonType: Int,
    @SerializedName("concat_result") val concatResult: Int
)
