/*
 * Checks how many items were picked and the type of the first one, with rules chosen by the menu's
 * function, before passing the request on. A failed check returns a response with a message and
 * the default error code 2 instead of calling proceed. FaceFake, FaceVideo and Cartoon need
 * exactly one item of type 16, CartoonVideo exactly one of type 1, and FaceVideo2 between one and
 * facenum items.
 */
package app.gallery.face

internal class MediaCountInterceptor : GalleryInterceptor {

    override suspend fun intercept(chain: GalleryInterceptor.Chain): GalleryResponse {
        val request = chain.request()
        val albums = request.albumItemData
        // The match is on the exact function string. An unmatched function throws
        // IllegalArgumentException out of intercept instead of returning an error response.
        when (request.menuDetailResp.function) {
            "FaceFake" -> {
                // An empty list or more than one item fails. For example, 0 or 2 picks give
                // sizeError, while 1 pick moves on to the type check.
                if (albums.isEmpty() || albums.size > 1) {
                    return sizeError(request)
                }
                if (albums.first().type != 16) {
                    return typeError(request)
                }
            }

            "FaceVideo" -> {
                if (albums.isEmpty() || albums.size > 1) {
                    return sizeError(request)
                }
                if (albums.first().type != 16) {
                    return typeError(request)
                }
            }

            "Cartoon" -> {
                if (albums.isEmpty() || albums.size > 1) {
                    return sizeError(request)
                }
                if (albums.first().type != 16) {
                    return typeError(request)
                }
            }

            "FaceVideo2" -> {
                // Each pick fills one face slot, so up to facenum items pass, e.g. facenum 2 takes
                // 1 or 2. Only the first item's type is checked.
                if (albums.isEmpty() || albums.size > request.menuDetailDesResp.facenum) {
                    return sizeError(request)
                }
                if (albums.first().type != 16) {
                    return typeError(request)
                }
            }

            "CartoonVideo" -> {
                if (albums.isEmpty() || albums.size > 1) {
                    return sizeError(request)
                }
                // Unlike every other branch, this one requires type 1 rather than 16.
                if (albums.first().type != 1) {
                    return typeError(request)
                }
            }

            else -> throw IllegalArgumentException("Function(${request.menuDetailResp.function}) not support yep! ")
        }

        return chain.proceed(request)
    }

    /**
     * Reports the current list size, for example "Media size = 0" for an empty pick, and leaves
     * errorCode at its default of 2.
     */
    fun sizeError(request: GalleryRequest): GalleryResponse {
        return GalleryResponse(
            request, errorMsg = "Media size error. Media size = ${request.albumItemData.size}"
        )
    }

    /**
     * Reads the first item's type, so the list must not be empty; every caller here runs it only
     * after the size check has passed.
     */
    fun typeError(request: GalleryRequest): GalleryResponse {
        return GalleryResponse(
            request,
            errorMsg = "Media type error. Media type = ${request.albumItemData.first().type}",
        )
    }
}
