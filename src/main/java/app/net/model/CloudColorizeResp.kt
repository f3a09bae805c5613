/*
 * Gson model for a colorize reply: the result image URL and a super-clear flag.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class CloudColorizeResp(
    @SerializedName("image")
    val imageUrl: String,
    @SerializedName("super_clear_result")
    val superClearResult: Boolean,
)
