/*
 * Picks the ordered interceptor list for a menu from its function string. Every list starts with
 * Uri validation, then the media count check.
 */
package app.gallery.face

import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.gallery.interceptor.IntentInterceptor

object InterceptorFactory {

    fun buildInterceptors(
        resp: GeniusMenuDetailResp
    ): List<GalleryInterceptor> {
        // FaceVideo2 ends with CompleteInterceptor instead of IntentInterceptor, and CartoonVideo
        // skips face detection. Every other function, such as FaceFake or Cartoon, gets the last
        // list, and MediaCountInterceptor throws for any function it does not name.
        return when (resp.function) {
            "FaceVideo2" -> {
                listOf(
                    UriValidInterceptor(),
                    MediaCountInterceptor(),
                    FaceDetectInterceptor(),
                    CompleteInterceptor(),
                )
            }

            "CartoonVideo" -> {
                listOf(
                    UriValidInterceptor(),
                    MediaCountInterceptor(),
                    IntentInterceptor()
                )
            }

            else -> {
                listOf(
                    UriValidInterceptor(),
                    MediaCountInterceptor(),
                    FaceDetectInterceptor(),
                    IntentInterceptor()
                )
            }
        }
    }
}
