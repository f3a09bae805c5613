/*
 * Collects app version, locale, device id, network type and phone model into a DeviceBean and,
 * through encodeBean, turns it into Base64-encoded JSON so it can be sent as one string.
 */
package com.video.ritmo.libhttp.http.bean

import android.content.Context
import androidx.annotation.Keep
import app.media.Base64Utils
import app.media.DeviceUtils
import app.media.toJson
import app.config.AppInfo
import deviceid.DeviceIdUtils

@Keep
class DeviceBean {
    var version_number: Int? = 1
    var country: String? = ""
    var lang: String? = ""
    var device_id: String? = ""
    var type: String? = ""
    var phone_model: String? = ""
    var net_type: String? = ""

    companion object {

        fun encodeBean(context: Context): String {
            return Base64Utils.encodeBase64(createBean(context).toJson())
        }

        /**
         * Matches whole tags only: "zh-HK" gives "zh-TW", while "en-US", "fr" or any other
         * unlisted tag falls to "zh".
         */
        private fun normalizeLanguage(raw: String): String {
            return when (raw) {
                "en" -> "en"
                "zh-CN" -> "zh"
                "zh-HK", "zh-TW" -> "zh-TW"
                else -> "zh"
            }
        }

        fun createBean(context: Context): DeviceBean {
            val bean = DeviceBean()
            bean.version_number = AppInfo.getVersionCode()
            bean.country = DeviceUtils.getCountryCode(context)
            bean.lang = normalizeLanguage(DeviceUtils.getLanguageTag(context))
            bean.device_id = DeviceIdUtils.getSSAID(context)
            // Sent as the string "1", unlike the Int type in GraphicDeviceBean.
            bean.type = "1"
            bean.net_type = DeviceUtils.getNetworkType(context)
            bean.phone_model = DeviceUtils.getDeviceModel()
            return bean
        }
    }
}
