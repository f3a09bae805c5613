/*
 * Describes an uploaded image by storage key, etag, width, height and a cloud tag that defaults to
 * 5.
 */
package app.upload2

import app.upload.OssUploader
import com.google.gson.annotations.SerializedName

/**
 * S3 aws
 */
data class S3ImageInfo(
    @SerializedName("key")
    var key: String?,
    @SerializedName("etag")
    var etag: String?,
    @SerializedName("image_width")
    var imageWidth: Int,
    @SerializedName("image_height")
    var imageHeight: Int,
    @SerializedName("clound_tag")
    var cloudTag: Int = 5
) {
    val encodedKey: String
        get() {
            // A null key is passed as an empty string.
            return OssUploader.buildUrl(key ?: "")
        }

    fun buildKey(): String {
        // Concatenated without separators, so key "a", etag "b", 100, 200, 5 give "ab1002005"; a
        // null key or etag adds the text "null".
        return key + etag + imageWidth + imageHeight + cloudTag
    }
}
