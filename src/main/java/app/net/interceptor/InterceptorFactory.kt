/*
 * Maps a base URL to the RequestInterceptor for that backend, returning a fresh instance on every
 * call.
 */
package app.net.interceptor

import android.content.Context
import app.config.AppInfo

object InterceptorFactory {

    fun createInterceptor(context: Context, baseUrl: String): RequestInterceptor {
        // Matching is exact string equality tried from top to bottom, so the first AppInfo URL
        // that matches wins. A URL that differs by even a trailing slash falls through to
        // PassThroughInterceptor.
        return when {
            (baseUrl == AppInfo.variantUrl()) -> {
                VariantInterceptor(context)
            }

            (baseUrl == AppInfo.plainUrl()) -> {
                PlainRequestInterceptor(context)
            }

            (baseUrl == AppInfo.graphicUrl()) -> {
                GraphicSignInterceptor(context)
            }

            (baseUrl == AppInfo.encryptUrl()) -> {
                ApiEncryptInterceptor(context)
            }

            (baseUrl == AppInfo.paymentUrl()) -> {
                PaymentSignInterceptor(context)
            }

            (baseUrl == AppInfo.desResponseUrl()) -> {
                DesResponseDecryptInterceptor()
            }

            else -> {
                PassThroughInterceptor()
            }
        }
    }
}
