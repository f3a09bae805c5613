/*
 * Gson request body for cartoon generation that nests the device info, the uploaded image info and
 * a CartoonParam object under their SerializedName keys.
 */
package api.request

import app.upload2.S3ImageInfo
import com.google.gson.annotations.SerializedName
import com.video.ritmo.libhttp.http.bean.FaceDeviceBean

/**
 * 生成写实漫画
 */
data class FacePhotoCartoonRequest(
    @SerializedName("device") val device: FaceDeviceBean.DeviceInfo,
    @SerializedName("image") val image: S3ImageInfo,
    @SerializedName("cartoon_param") val cartoonParam: CartoonParam,
    @SerializedName("time_limit") val timeLimit: Boolean
) {

    /**
     * Serialized as the nested cartoon_param object, with gender sent as a string.
     */
    data class CartoonParam(
        @SerializedName("template_id") val templateId: Int,
        @SerializedName("gender") val gender: String,
        @SerializedName("ethnicity") val ethnicity: Int,
        @SerializedName("child_flag") val child_flag: Int
    )

}
