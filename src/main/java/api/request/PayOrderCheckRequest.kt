package api.request

import com.google.gson.annotations.SerializedName

/**
 * 查询订单是否支付
 */
data class PayOrderCheckRequest(
    @SerializedName("tran_id") val tranId: String
)
