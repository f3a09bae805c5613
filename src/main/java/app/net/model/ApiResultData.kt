package app.net.model

import com.google.gson.annotations.SerializedName

/**
 * Result of a graphics effect: the image or video it produced.
 */
data class ApiResultData(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("video_url")
    val videoUrl: String? = null,
)
