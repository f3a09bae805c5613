/*
 * Gson model for one page of menu items, with its paging counters.
 */
package app.net.model

import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.google.gson.annotations.SerializedName

/**
 * The defaults describe page 1 of 1 with size 10, no next page and an empty list.
 */
data class GeniusMenusContentResp(
    @SerializedName("total_elements")
    val totalElements: Int = 1,
    @SerializedName("total_pages")
    val totalPages: Int = 1,
    @SerializedName("has_next")
    val hasNext: Boolean = false,
    @SerializedName("page")
    val curPage: Int = 1,
    @SerializedName("size")
    val curSize: Int = 10,
    @SerializedName("content")
    val content: List<GeniusMenuDetailResp> = ArrayList()
)
