/*
 * Holds a face edit request read by Gson: an integer type that defaults to 0 plus optional
 * parameters that stay null when absent.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

data class FaceEditData(
    @SerializedName("type") val type: Int = 0,
    @SerializedName("coeff") val coeff: String? = null,
    @SerializedName("targetAge") val targetAge: String? = null,
    @SerializedName("style") val style: Int? = null,
    @SerializedName("ratio") val ratio: Float? = null,
    @SerializedName("removeBackground") val removeBackground: Boolean? = null
)
