/*
 * Gson maps the JSON keys style, cartoonType and concatResult onto three integer fields.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

data class VideoCartoonData(
    @SerializedName("style")
    val style: Int,
    @SerializedName("cartoonType")
    val cartoonType: Int,
    @SerializedName("concatResult")
    val concatResult: Int
)
