/*
 * Configures BaseInterceptor for the graphic base URL. It supplies the graphic key and secret,
 * adds the DES crypto header, and provides an encrypted device description built from
 * GraphicDeviceBean.
 */
package app.net.interceptor

import android.content.Context
import app.codec.KeyBytes
import app.config.AppInfo
import app.media.toJson
import com.video.ritmo.base.utils.DesCrypto
import com.video.ritmo.libhttp.http.bean.GraphicDeviceBean
import okhttp3.Request

class GraphicSignInterceptor(context: Context) : BaseInterceptor(context) {

    override fun addHeaders(builder: Request.Builder) {
        builder.addHeader("X-Crypto", "des");
    }

    override fun getApiKey(): String = AppInfo.graphicApiKey()
    override fun getApiSecret(): String = AppInfo.graphicApiSecret()

    override fun getEncryptedDevice(): String {
        // The device info is serialized to JSON and encoded as UTF-8 bytes before encryption, and
        // the key is decoded from Base64 before it is trimmed.
        val device = GraphicDeviceBean.createInfo(context).toJson()
        val data = device.toByteArray(Charsets.UTF_8)
        // 用这个key进行des加密，再以base64 URL_SAFE模式编码成字符串
        val key = KeyBytes.decodeBase64(AppInfo.secretKeyGraphic())
        // 下面对key进行截取使用des加密，base64 URL_SAFE
        val keyBytes = DesCrypto.truncateKeyTo8(key)
        return KeyBytes.encodeBase64URLSafeString(DesCrypto.encryptDesEcb(data, keyBytes))
    }
}
