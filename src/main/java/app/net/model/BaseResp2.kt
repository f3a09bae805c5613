/*
 * Generic Gson envelope for HTTP replies, holding an error code, a message and a typed payload,
 * with helpers that detect auth-failure codes.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

/**
 * http返回结构
 */
class BaseResp2<T> {

    @SerializedName("error_code")
    val errorCode = 0

    @SerializedName("error_message")
    val errorMessage: String? = null

    @SerializedName("data")
    val data: T? = null

    companion object {
        internal fun isAuthFailureCode(integer: Int?): Boolean {
            // True only for 4001, 4007 or 4008; null gives false.
            return integer != null && integer == 4007 || integer != null && integer == 4008 || integer != null && integer == 4001
        }

        internal fun isAuthFailureMessage(message: String): Boolean {
            // True for 4008 anywhere, or for 4001 unless the text also contains "CUDA out of
            // memory".
            return message.contains("4001") && !message.contains("CUDA out of memory") || message.contains("4008")
        }
    }
}
