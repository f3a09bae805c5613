/*
 * AB config entry for one pay scene, filled by Gson; sceneId and style only read the serialized
 * scene and type fields, so both pairs of names always agree.
 */
package payconfig

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.video.ritmo.common.ab.BaseAbConfig

/**
 * One pay scene of the AB config: the scene id ("1" home, "2" template use, "3" save) and the pay
 * screen style shown there (0 means no pay screen).
 */
@Keep
class PayInfo(
    @SerializedName("scene")
    val scene: String? = null,
    @SerializedName("type")
    val type: Int = 0,
) : BaseAbConfig() {

    val sceneId: String?
        get() = scene

    val style: Int
        get() = type
}
