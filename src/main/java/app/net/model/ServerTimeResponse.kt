/*
 * Gson model for the server clock: a Long timestamp, an integer success flag and a message.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class ServerTimeResponse(
    @SerializedName("currentTime")
    val currentTime: Long,  //返回的时间戳
    @SerializedName("success")
    val success: Int,
    @SerializedName("message")
    val message: String?    //成功或失败信息
)
