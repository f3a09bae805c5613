/*
 * Gson model for an order check that only reports whether payment succeeded.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class PayOrderCheckResp(
    @SerializedName("pay_success")
    val paySuccess: Boolean
)
