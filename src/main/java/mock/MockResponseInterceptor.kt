/*
 * Answers OkHttp requests with canned JSON from raw resources and never calls chain.proceed, so
 * nothing reaches the network. A request goes to mockResponse when its scheme and host equal
 * AppInfo.getBaseUrl(). There the menus URL maps to the menus_list resource and each menus/<key>
 * URL maps to menus_content_<key>. Any other URL, or a missing or blank content file, yields an
 * empty HTTP 500 response.
 */
package mock

import android.content.Context
import app.config.AppInfo
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.ByteArrayOutputStream

class MockResponseInterceptor(val context: Context) : Interceptor {

    /**
     * Looks up the raw resource id by name and copies the resource through a 1 KB buffer into a
     * string in the platform default charset. An unknown name gets id 0, so openRawResource throws
     * and this returns null.
     */
    fun readRawResource(key: String): String? {
        return try {
            val stream = context.resources
                .openRawResource(context.resources.getIdentifier(key, "raw", context.packageName))
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            while (stream.read(buffer).also { len = it } != -1) {
                output.write(buffer, 0, len)
            }
            output.close()
            stream.close()
            output.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    fun mockResponse(request: Request) = when (request.url.toString()) {
        AppInfo.getBaseUrl() + "/api/v1/genius/menus" -> {
            Response.Builder().apply {
                protocol(Protocol.HTTP_2)
                message("success")
                request(request)
                code(200)
                // If menus_list cannot be read, the body is null while the status stays 200,
                // unlike the content branch, which switches to 500.
                body(readRawResource("menus_list")
                    ?.toResponseBody("application/json".toMediaType()))
            }.build()
        }
        else -> {
            when (request.url.toString()
                .startsWith(AppInfo.getBaseUrl() + "/api/v1/genius/menus/")) {
                true -> {
                    // The last path segment picks the file, so .../menus/42 reads
                    // menus_content_42.
                    val jsonKey = request.url.pathSegments.last()
                    val jsonString = readRawResource(
                        "menus_content_$jsonKey"
                    )
                    Response.Builder().apply {
                        protocol(Protocol.HTTP_2)
                        message("success")
                        request(request)
                        when {
                            jsonString.isNullOrBlank() -> {
                                code(500)
                                body("".toResponseBody("application/json".toMediaType()))
                            }
                            else -> {
                                code(200)
                                body(jsonString.toResponseBody("application/json".toMediaType()))
                            }
                        }
                    }.build()
                }
                else -> {
                    Response.Builder().apply {
                        protocol(Protocol.HTTP_2)
                        message("failed")
                        request(request)
                        code(500)
                        body("".toResponseBody("application/json".toMediaType()))
                    }.build()
                }
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return when ("${request.url.scheme}://${request.url.host}") {
            AppInfo.getBaseUrl() -> mockResponse(request)
            else -> Response.Builder().apply {
                protocol(Protocol.HTTP_2)
                message("failed")
                request(request)
                code(500)
                body("".toResponseBody("application/json".toMediaType()))
            }.build()
        }
    }
}
