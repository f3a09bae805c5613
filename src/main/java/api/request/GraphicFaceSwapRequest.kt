package api.request

import com.google.gson.annotations.SerializedName

/**
 * 视频换脸
 */
data class GraphicFaceSwapRequest(
    @SerializedName("async") val async: Int,// 异步信息
    @SerializedName("video_code") val videoCode: String,// 视频Code
    @SerializedName("img_url_list") val imgUrlList: List<String>,// 图片列表
    @SerializedName("face_id_list") val faceIdList: List<Int>// 人物ID
)
