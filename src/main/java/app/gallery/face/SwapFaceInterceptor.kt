package app.gallery.face

import com.video.ritmo.ui.gallery.swap.SwapFaceLayout

class SwapFaceInterceptor(
    private val swapFaceLayout: SwapFaceLayout
) : GalleryInterceptor {
    /**
     * Returns code -1 with no message only when no slot is checked to take the face (both were
     * filled and neither was tapped since).
     */
    override suspend fun intercept(chain: GalleryInterceptor.Chain): GalleryResponse {
        if (!swapFaceLayout.firstSwapFace.isChecked && !swapFaceLayout.secondSwapFace.isChecked) {
            return GalleryResponse(chain.request(), null, -1)
        }
        return chain.proceed(chain.request())
    }
}
