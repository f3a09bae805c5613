/*
 * Leaves requests untouched and DES-decrypts each response body from Base64 with
 * AppInfo.desResponseKey(), replacing the body with the plaintext as JSON. transformResponse
 * delegates to decryptDes and turns any failure into an empty JSON object, so callers never see
 * the decryption exception.
 */
package app.net.interceptor

import android.util.Base64
import app.config.AppInfo
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class DesResponseDecryptInterceptor : RequestInterceptor {

    @Throws(IOException::class)
    override fun transformResponse(response: Response): Response {

        // 获取响应体
        val body = response.body
        val encryptedResponse = body?.string()

        // Any exception, including a bad key, bad padding or unreadable Base64, yields "{}"
        // instead of failing the call. A caller therefore cannot tell an empty reply from one that
        // could not be decrypted.
        val decrypted = try {
            decryptDes(
                AppInfo.desResponseKey(),
                encryptedResponse
            )
        } catch (e: Exception) {
            e.printStackTrace()
            "{}"
        }

        // 创建一个新的ResponseBody对象
        val newBody = decrypted.toResponseBody("application/json".toMediaTypeOrNull())

        // 使用构建器创建一个新的响应对象
        return response.newBuilder().body(newBody).build()
    }

    override fun transformRequest(request: Request): Request {
        return request
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptDes(key_: String, ciphertext_: String?): String {

        // Kotlin's toByteArray uses UTF-8. DESKeySpec reads the first 8 bytes and rejects keys
        // shorter than 8 bytes with InvalidKeyException.
        val key = key_.toByteArray()
        val ciphertext = Base64.decode(ciphertext_, Base64.NO_PADDING)

        // 创建DESKeySpec对象，并使用key初始化
        val dks = DESKeySpec(key)

        // 创建SecretKeyFactory，得到DES密钥的SecretKeyFactory实例
        val keyFactory = SecretKeyFactory.getInstance("DES")

        // 使用SecretKeyFactory生成SecretKey
        val securekey = keyFactory.generateSecret(dks)

        // 创建Cipher实例，初始化为解密模式
        val cipher = Cipher.getInstance("DES")
        // Cipher.getInstance("DES") uses the provider's default mode and padding, which must match
        // how the sender encrypted the data.
        cipher.init(Cipher.DECRYPT_MODE, securekey)

        // 解密密文
        val plainTextDecrypted = cipher.doFinal(ciphertext)

        // 将解密后的字节转换为字符串
        return String(plainTextDecrypted)
    }
}
