/*
 * OkHttp interceptor that picks a codec from the request's base URL and wraps the call with it, so
 * the request is encoded before the network sees it and the answer is decoded before callers get
 * it.
 */
package interceptor

import android.content.Context
import app.net.interceptor.InterceptorFactory
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs each request through the codec of the backend it is sent to: the request is transformed
 * before it goes out and the answer before it is handed back.
 */
class AppInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // scheme://host[:port], the form the configured base URLs take
        val baseUrl = request.url.resolve("/").toString().removeSuffix("/")
        val codec = InterceptorFactory.createInterceptor(context, baseUrl)
        // Order matters: transformRequest runs before chain.proceed sends the request, and
        // transformResponse gets the network's answer; an exception thrown by proceed reaches the
        // caller untouched.
        return codec.transformResponse(chain.proceed(codec.transformRequest(request)))
    }
}
