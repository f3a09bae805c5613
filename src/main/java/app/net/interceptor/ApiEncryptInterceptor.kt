/*
 * Wraps requests to the encrypt base URL in DES. transformRequest reads the plain body, swaps in
 * its Base64 ciphertext under the encrypt API key, and adds source, signature and crypto headers.
 * transformResponse decrypts the body with the same key.
 */
package app.net.interceptor

import android.content.Context
import app.config.AppInfo
import com.video.ritmo.base.utils.DesCrypto
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * 加密拦截器，用于对网络请求和响应进行加密处理
 *
 * @param context 上下文，用于Android特定的配置和访问应用资源
 */
class ApiEncryptInterceptor(context: Context) : BaseInterceptor(context) {

    /**
     * 处理网络请求，对请求体进行加密，并添加相关请求头
     *
     * @param request 需要处理的请求对象
     * @return 返回处理后的请求对象
     */
    @Throws(IOException::class)
    override fun transformRequest(request: Request): Request {

        // 获取请求体内容
        val oldRequest = request.body
        val body = oldRequest.readBody()

        // 使用加密算法对请求体进行加密
        val encrypted = DesCrypto.encryptDesBase64(body, getApiKey())
        // The ciphertext becomes a JSON-typed body, and the builder below sends it with POST
        // whatever the original method was.
        val requestBody = encrypted.toRequestBody("application/json".toMediaTypeOrNull())

        // The X-Signature header below is derived from this URL. addHeader appends, so an existing
        // header with the same name is kept alongside the new one.
        val url = request.url.newBuilder().build()
        // 构建新的请求
        val newRequest = request.newBuilder().url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("X-Source", AppInfo.getPackageName())
            .addHeader("X-Signature", request.signatureFor(url))
            .addHeader("X-Crypto", "des")
            .post(requestBody)
            .build()

        return newRequest
    }

    /**
     * 处理网络响应，对响应体进行解密
     *
     * @param response 需要处理的响应对象
     * @return 返回处理后的响应对象
     */
    @Throws(IOException::class)
    override fun transformResponse(response: Response): Response {

        // 获取响应体内容
        val body = response.body
        // string() consumes the body, which can be read only once, so the response must be rebuilt
        // with a fresh body.
        val bodyStr = body?.string()
        val decrypted = DesCrypto.decryptDesBase64(bodyStr, getApiKey(), true)
        return response.newBuilder()
            .body(decrypted.toResponseBody("application/json".toMediaTypeOrNull())).build()
    }

    override fun getApiKey(): String {
        return AppInfo.encryptApiKey()
    }

    override fun getApiSecret(): String {
        return AppInfo.encryptApiSecret()
    }

}
