/*
 * Gson model for a pre-order: two transaction ids, plus WeChat parameters that may be null.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class PayPreorderResponse(
    @SerializedName("tran_id")
    val tranId: String,
    @SerializedName("provider_tran_id")
    val providerTranId: String,
    @SerializedName("provider_wechat")
    val wechatProvider: WeChatProvider?
)
