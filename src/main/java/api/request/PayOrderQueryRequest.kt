package api.request

import com.google.gson.annotations.SerializedName

/**
 * 获取订单列表请求
 */
data class PayOrderQueryRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("size") val size: Int
)
