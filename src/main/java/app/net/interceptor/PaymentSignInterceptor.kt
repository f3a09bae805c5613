/*
 * Wraps payment traffic. transformRequest adds device info for the calling account to the JSON
 * body, DES-encrypts the whole body with the payment key, appends api_key and timestamp to the
 * URL, and signs the result with buildSignature. transformResponse decrypts the raw response bytes
 * with the same key. The request must carry an X-Account-Id header before this runs.
 */
package app.net.interceptor

import android.content.Context
import android.util.Base64
import app.config.AppInfo
import app.media.SignUtils
import app.upload2.DeviceInfo
import com.google.gson.JsonParser
import com.video.ritmo.base.utils.DesCrypto
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class PaymentSignInterceptor(context: Context) : BaseInterceptor(context) {

    /**
     * Read once when the interceptor is built. Both directions Base64-decode it and pass it
     * through truncateKeyTo8 before use.
     */
    val desKeyPay = AppInfo.paymentDesKey()

    @Throws(IOException::class)
    override fun transformRequest(request: Request): Request {
        // 1. 获取用户ID用来构造设备信息
        val accountId: String = request.header("X-Account-Id")
            ?: throw IllegalArgumentException("accountId header is null!")

        // 2. 创建设备信息字符串
        val deviceInfo = DeviceInfo.create(context, accountId)

        // 3. 解析原始请求体并添加设备信息
        val contentJson = JsonParser.parseString(request.body.readBody())
        // Gson's asJsonObject throws if the body is not a JSON object, and add overwrites any
        // existing device member.
        contentJson.asJsonObject.add("device", JsonParser.parseString(deviceInfo))
        // The signature is computed over this plaintext, with the device included, not over the
        // ciphertext.
        val plainData = contentJson.toString()

        val key = Base64.decode(desKeyPay, Base64.DEFAULT)
        val customKey = DesCrypto.truncateKeyTo8(key)
        // 5. 对整个请求体进行DES加密
        val encryptedData = DesCrypto.encryptDesEcb(plainData.toByteArray(Charsets.UTF_8), customKey)

        // 6. 创建新请求体
        val newRequestBody =
            encryptedData.toRequestBody("application/json".toMediaType())

        // 7. 在请求参数中添加api_key和timestamp
        val url = request.url
            .newBuilder()
            .addQueryParameter("api_key", getApiKey())
            .addQueryParameter("timestamp", System.currentTimeMillis().toString())
            .build()

        // 8. 构建请求并添加加密标识
        return request.newBuilder()
            .url(url) // 添加新参数
            // 添加签名
            .addHeader(signatureHeader(), buildSignature(request, url, plainData))
            .addHeader(contentTypeHeader(), "application/json")
            .addHeader("X-Crypto", "des")
            .post(newRequestBody)
            .build()
    }

    @Throws(IOException::class)
    override fun transformResponse(response: Response): Response {
        // A null body is returned as is. Otherwise the body bytes are decrypted directly, with no
        // Base64 step, matching the raw ciphertext bytes the request sends.
        val responseBody = response.body ?: return response
        val encryptedData = responseBody.bytes()

        val key = Base64.decode(desKeyPay, Base64.DEFAULT)
        val customKey = DesCrypto.truncateKeyTo8(key)
        // 解密数据
        val decryptedData = DesCrypto.decryptDesEcb(encryptedData, customKey)

        // 创建新的响应体
        val newResponseBody =
            decryptedData.toResponseBody("application/json".toMediaType())

        // 构建新响应
        return response.newBuilder()
            .body(newResponseBody)
            .build()
    }


    override fun getApiKey(): String = AppInfo.paymentApiKey()
    override fun getApiSecret(): String = AppInfo.paymentApiSecret()

    /**
     * The signer is chosen from the method of the request passed in. The query comes from the
     * rebuilt URL, so api_key and timestamp are signed too.
     */
    fun buildSignature(request: Request, url: HttpUrl, json: String): String {

        var signature = ""

        val uri = url.toUri()

        val apiId = ""
        val apiSecret = getApiSecret()
        val query = url.query ?: ""
        val method = request.method

        when (method) {
            "GET" -> {
                signature = SignUtils.signGetRequest(
                    uri.path,
                    apiSecret,
                    query,
                    apiId
                )
            }

            "POST" -> {
                signature = SignUtils.signPostRequest(
                    uri.path,
                    apiSecret,
                    query,
                    json
                )
            }

            else -> {
                // Any method other than GET or POST throws IllegalStateException, which propagates
                // out of transformRequest.
                error("request method -> ${request.method} not support yep")
            }
        }
        return signature
    }

}
