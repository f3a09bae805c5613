/*
 * Ends the gallery interceptor chain by turning the request's album items and menu fields into a
 * TemplateInput and opening the next screen on the main thread. It builds its response from the
 * request alone and never calls proceed, so no interceptor after it in the list runs.
 */
package com.video.ritmo.ui.gallery.interceptor

import android.net.Uri
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.page.TemplatePreviewActivity
import com.video.ritmo.ui.videoclip.VideoClipActivity
import app.gallery.face.GalleryResponse
import app.gallery.face.GalleryInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理intent事件
 */
class IntentInterceptor : GalleryInterceptor {

    override suspend fun intercept(chain: GalleryInterceptor.Chain): GalleryResponse {
        val requestData = chain.request()
        val response = GalleryResponse(requestData, null)

        val uris: List<Uri> = requestData.albumItemData.asSequence().map {
            it.uri
        }.toList()

        val input: TemplateInput = TemplateInput().also {
            it.sourceId = requestData.menuDetailResp.function
            it.title = requestData.menuDetailResp.material
            it.mode = requestData.menuDetailDesResp.facenum
            it.imageUris.addAll(uris)
        }

        // Only the first FaceData of each URI is kept, and first() throws if a list is empty.
        requestData.faceMapper?.forEach { (uri, faceData) ->
            input.faceDataMap[uri] = faceData.first()
        }

        // The activity starts on the main thread. If the fragment has been collected, nothing
        // opens, but the response is still returned.
        withContext(Dispatchers.Main) {
            chain.fragment?.let {
                // The "CartoonVideo" branch also needs a non-empty albumItemData, because it reads
                // its first URI.
                if (requestData.menuDetailResp.function == "CartoonVideo") {
                    VideoClipActivity.startActivity(
                        it.requireContext(),
                        requestData.albumItemData.first().uri,
                        input
                    )
                } else {
                    // 其他的跳转
                    TemplatePreviewActivity.startActivity(it.requireContext(), input)
                }
            }
        }

        return response
    }
}
