/*
 * Rejects a request when any picked item's Uri can no longer be opened, before later interceptors
 * see it. Each Uri is tried in list order by opening and closing its stream. The first failure is
 * reported to CrashReport and returned with code 5, and the request proceeds only when every Uri
 * opens.
 */
package app.gallery.face

import android.content.Context
import android.net.Uri
import app.context.getApplication
import app.media.logDebug
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.tencent.bugly.crashreport.CrashReport

/**
 * 判断 uri 是否有效
 */
class UriValidInterceptor : GalleryInterceptor {
    override suspend fun intercept(chain: GalleryInterceptor.Chain): GalleryResponse {
        val request = chain.request()

        for (album in request.albumItemData) {
            // A new validator is built for each item from the application context, so the check
            // does not depend on a page being attached.
            if (!UriValidator(getApplication()).isUriValid(album.uri)) {
                val errorMsg = "item not found! " + album.uri
                CrashReport.postCatchedException(Exception(errorMsg))
                return GalleryResponse(request, errorMsg, 5)
            }
        }

        return chain.proceed(request)
    }

    /**
     * A Uri counts as valid when the inherited close(loadResource(uri, resolver)) call returns
     * without throwing.
     * Any exception yields false.
     */
    class UriValidator(val context: Context) : StreamLocalUriFetcher(context.contentResolver, null) {
        fun isUriValid(uri: Uri): Boolean {
            val startTime = System.currentTimeMillis()
            return try {
                // Timing is logged only when the stream opens; the failure path returns false with
                // no log.
                close(loadResource(uri, context.contentResolver))
                logDebug(this, "UriValidator", "cost:${System.currentTimeMillis() - startTime}ms")
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
