package app.obnetro

import com.google.gson.annotations.SerializedName as c

/**
 * All three fields are non-null Ints with no defaults.
 */
data class VideoCartoonData(
    @c("style")
    val style: Int,
    @c("cartoonType")
    val cartoonType: Int,
    @c("concatResult")
    val concatResult: Int
)
