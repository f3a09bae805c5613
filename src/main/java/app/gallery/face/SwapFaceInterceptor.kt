package app.gallery.face

import com.video.ritmo.ui.gallery.swap.SwapFaceLayout

class SwapFaceInterceptor(
    private val swapFaceLayout: SwapFaceLayout
) : Interceptor2 {
    /**
     * Returns code -1 with no message only when both slots are empty. One image is enough to
     * continue.
     */
    override suspend fun intercept(chain: Interceptor2.Chain): GalleryResponse {
        if (!swapFaceLayout.firstSwapFace.hasImage() && !swapFaceLayout.secondSwapFace.hasImage()) {
            return GalleryResponse(chain.request(), null, -1)
        }
        return chain.proceed(chain.request())
    }
}
