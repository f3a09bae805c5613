/*
 * Returns a response for the request with a null error message, and does not call chain.proceed.
 */
package app.gallery.face

internal class CompleteInterceptor : GalleryInterceptor {

    override suspend fun intercept(chain: GalleryInterceptor.Chain): GalleryResponse {
        val request = chain.request()
        return GalleryResponse(request, null)
    }

}
