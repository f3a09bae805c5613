/*
 * Holds a multi-face swap request: a video code, a list of source indexes and a list of face
 * strings. Each defaults to empty.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

data class MultiSwapFaceData(
    @SerializedName("swapFaceVideoCode") val swapFaceVideoCode: String = "",
    @SerializedName("sourceIndexList") val sourceIndexList: List<Int> = emptyList(),
    @SerializedName("faceList") val faceList: List<String> = emptyList()
)
