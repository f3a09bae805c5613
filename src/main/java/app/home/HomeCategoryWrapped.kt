/*
 * Pairs a menu category with its detail entries; banners are detected by exact, case-sensitive
 * category name.
 */
package app.home

import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenusResp

data class HomeCategoryWrapped(
    val category: GeniusMenusResp,
    val contents: List<GeniusMenuDetailResp>
){
    fun isHomepageBanner() = category.name == "Homepage_Banner"
}
