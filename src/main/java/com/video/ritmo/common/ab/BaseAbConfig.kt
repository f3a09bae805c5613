/*
 * Open Gson base for A/B config entries, holding only a nullable config id.
 */
package com.video.ritmo.common.ab

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class BaseAbConfig {
    @SerializedName("cfg_id")
    var cfgId : Int? = null
}
