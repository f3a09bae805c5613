package app.net.interceptor

import android.content.Context
import app.media.SignUtils
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Signs each request of a backend with its key and secret: query parameters api_key, timestamp
 * and (when the backend sends one) the encrypted device, then the signature header over the
 * path, the query and the body. Responses pass unchanged.
 */
abstract class BaseInterceptor(val context: Context) : RequestInterceptor {

    abstract fun getApiKey(): String

    abstract fun getApiSecret(): String

    /** Extra headers of the backend. */
    open fun addHeaders(builder: Request.Builder) {
    }

    /** Encrypted device description sent as the "device" query parameter; empty sends none. */
    open fun getEncryptedDevice(): String = ""

    fun signatureHeader(): String = "X-Signature"

    fun contentTypeHeader(): String = "Content-Type"

    @Throws(IOException::class)
    override fun transformRequest(request: Request): Request {
        val urlBuilder = request.url.newBuilder()
            .addQueryParameter("api_key", getApiKey())
            .addQueryParameter("timestamp", System.currentTimeMillis().toString())
        val device = getEncryptedDevice()
        if (device.isNotEmpty()) {
            urlBuilder.addQueryParameter("device", device)
        }
        val url = urlBuilder.build()
        val builder = request.newBuilder().url(url)
            .addHeader(signatureHeader(), request.signatureFor(url))
        addHeaders(builder)
        return builder.build()
    }

    @Throws(IOException::class)
    override fun transformResponse(response: Response): Response = response

    /** The body as UTF-8 text, empty when there is none. */
    fun RequestBody?.readBody(): String {
        if (this == null) return ""
        val buffer = Buffer()
        writeTo(buffer)
        return buffer.readUtf8()
    }

    /** Signature of this request's method and body sent to [url], with the backend's secret. */
    fun Request.signatureFor(url: HttpUrl): String {
        val query = url.encodedQuery ?: ""
        return when (method) {
            "GET" -> SignUtils.signGetRequest(url.encodedPath, getApiSecret(), query, "")
            else -> SignUtils.signPostRequest(url.encodedPath, getApiSecret(), query, body.readBody())
        }
    }
}
