package app.net.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the cartoon report: the cartoon image in data.
 */
class CartoonPhotoResponse {
    @SerializedName("error_code")
    val errorCode = 0
    @SerializedName("error_message")
    val errorMessage: String? = null
    @SerializedName("data")
    val data: Report? = null

    class Report {
        @SerializedName("image_url")
        val imageUrl: String? = null
    }
}
