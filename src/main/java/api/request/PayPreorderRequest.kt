/*
 * Gson request body that creates a payment order, where pay_date defaults to the current epoch
 * milliseconds from Date() at construction.
 */
package api.request

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * 创建订单，返回预支付信息
 */
data class PayPreorderRequest(
    @SerializedName("tran_type") val tranType: Int,// 交易类型
    @SerializedName("amount") val amount: Long,// 金额
    @SerializedName("currency_code") val currencyCode: String?,// 币种
    @SerializedName("product_code") val productCode: String,// 商品编号
    @SerializedName("pay_provider") val payProvider: Int,// 支付方式
    @SerializedName("body") val body: String,// 商品描述
    @SerializedName("detail") val detail: String?,// 商品详情
    @SerializedName("attach_info") val attachInfo: String?,// 附加信息
    @SerializedName("pay_date") val date: Long = Date().time// 支付时间
) {
    companion object {
        /**
         * Shared placeholder with zero type, amount and provider, empty product code and body, and
         * null optional fields; its pay_date is fixed once, when the companion object is first
         * initialized.
         */
        val DEFAULT = PayPreorderRequest(
            tranType = 0,
            amount = 0L,
            currencyCode = null,
            productCode = "",
            payProvider = 0,
            body = "",
            detail = null,
            attachInfo = null
        )
    }
}
