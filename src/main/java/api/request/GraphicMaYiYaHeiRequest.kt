package api.request

import com.google.gson.annotations.SerializedName

/**
 * 视频蚂蚁呀嘿
 */
data class GraphicMaYiYaHeiRequest(
    @SerializedName("async") val async: Int,
    @SerializedName("img_url") val imgUrl: String,
    @SerializedName("video_code") val videoCode: String,
)
