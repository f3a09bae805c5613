/*
 * Carries one gallery pick through the interceptor chain: the two menu responses whose function
 * and facenum pick the rules, the chosen items, and an optional per-Uri map where face detection
 * stores its faces.
 */
package app.gallery.face

import android.net.Uri
import androidx.collection.ArrayMap
import com.tortetix.gallery.lib.data.AlbumItemData
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.tensor.face.bean.FaceData

data class GalleryRequest(

    val menuDetailResp: GeniusMenuDetailResp,
    val menuDetailDesResp: GeniusMenuDetailDesResp,

    val albumItemData: MutableList<AlbumItemData>,

    val faceMapper: ArrayMap<Uri, List<FaceData>>?
)
