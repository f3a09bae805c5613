/*
 * Holds one smart menu list entry parsed by Gson. @Keep preserves the class and its field names
 * through code shrinking so that reflection still finds them.
 */
package com.video.ritmo.libhttp.http.bean.body

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c

@Keep
data class GeniusMenusResp(
    @c("id")
    var id: Long = 0L,
    @c("name")
    var name: String = "",
    @c("hot")
    var hot: Boolean = false,
    @c("color")
    var color: String = "#ffffff",
    @c("image")
    var image: String = "",
    @c("channels")
    var channels: ArrayList<Int>? = null
)
