/*
 * The outcome of a chain step; errorCode falls back to 2 when a caller leaves it out.
 */
package app.gallery.face

data class GalleryResponse(
    val request: GalleryRequest,

    val errorMsg: String?,

    val errorCode: Int = 2,
)
