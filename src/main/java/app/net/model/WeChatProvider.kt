/*
 * Gson model of WeChat payment fields: app id, nonce string, timestamp and signature, all kept as
 * strings.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class WeChatProvider(
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("noncestr")
    val noncestr: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("sign")
    val sign: String
)
