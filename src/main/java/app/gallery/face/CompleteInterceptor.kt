package app.gallery.face

internal class CompleteInterceptor : Interceptor2 {

    /**
     * Never calls proceed, so it must be the last interceptor in a list.
     */
    override suspend fun intercept(chain: Interceptor2.Chain): GalleryResponse {
        val request = chain.request()
        return GalleryResponse(request, null)
    }

}
