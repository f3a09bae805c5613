/*
 * Checks that each picked item shows an acceptable face before passing the request on. If facenum
 * is 0 or there is no fragment, it proceeds without checking; if the fragment has no context, it
 * returns code 5. Items are handled in list order. Each is loaded as a bitmap through Glide, run
 * through FaceSdkWrapper.detectFaces and stored in faceMapper. The first failure returns at once:
 * code 2 for a load error or no face, 3 for too many faces, 4 for a low-confidence face.
 */
package app.gallery.face

import app.face.FaceSdkWrapper
import imageloader.GlideUtils

internal class FaceDetectInterceptor : GalleryInterceptor {

    override suspend fun intercept(chain: GalleryInterceptor.Chain): GalleryResponse {
        val request = chain.request()
        val faceNum = request.menuDetailDesResp.facenum
        if (faceNum == 0) {
            return chain.proceed(request)
        }

        val fragment = chain.fragment
        if (fragment == null) {
            return chain.proceed(request)
        }
        if (fragment.context == null) {
            return GalleryResponse(
                request, "page detached", 5
            )
        }
        for (album in request.albumItemData) {

            // The first item whose type is not 16 hands the request on at once, so any later items
            // are not checked.
            if (album.type != 16) {
                return chain.proceed(request)
            }

            val bitmap = try {
                GlideUtils.with(fragment.requireContext()).asBitmap().load(album.uri)
                    .override(640).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
                return GalleryResponse(
                    request, "face not found! " + album.uri, 2
                )
            }

            // With a null faceMapper the result is not stored, but the checks below still use it.
            val faces = FaceSdkWrapper.detectFaces(
                fragment.requireContext(), bitmap
            )
            request.faceMapper?.put(album.uri, faces)

            if (faces == null || faces.isEmpty()) {
                return GalleryResponse(
                    request, "face not found! " + album.uri, 2
                )
            }

            // Only facenum 1 limits the count. For example, facenum 1 with 2 faces returns code 3,
            // while facenum 2 accepts 1, 2 or more faces.
            if (faceNum == 1 && faces.size > 1) {
                return GalleryResponse(
                    request,
                    "face num = " + faceNum + ", but detected face size is " + faces.size + "! " + album.uri,
                    3,
                )
            }

            if (FaceSdkWrapper.containsLowConfidenceFace(faces)) {
                return GalleryResponse(
                    request, "detected face is too small! " + album.uri, 4
                )
            }
        }

        return chain.proceed(request)
    }
}
