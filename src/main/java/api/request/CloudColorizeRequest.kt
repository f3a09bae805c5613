package api.request

import com.google.gson.annotations.SerializedName

/**
 * AI彩色化经典画质修复
 */
data class CloudColorizeRequest(
    @SerializedName("url") val url: String,
    @SerializedName("save_result") val saveResult: Boolean,
    @SerializedName("provider") val provider: Int,
    @SerializedName("super_clear") val superClear: Boolean
)
