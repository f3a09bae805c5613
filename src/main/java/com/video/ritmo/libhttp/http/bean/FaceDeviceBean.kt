/*
 * Builds a DeviceInfo of package name, version, country, GMT time zone, language, device id and a
 * fixed platform 1. The outer class only scopes DeviceInfo and its named companion, so callers use
 * FaceDeviceBean.createInfo(context).
 */
package com.video.ritmo.libhttp.http.bean

import android.content.Context
import androidx.annotation.Keep
import app.media.DeviceUtils
import app.config.AppInfo
import deviceid.DeviceIdUtils

class FaceDeviceBean {
    @Keep
    class DeviceInfo {
        var pkgname: String? = ""
        var cversion: Int? = 1
        var country: String? = ""
        var zone_id: String? = ""
        var lang: String? = ""
        var did: String? = ""
        var platform: Int? = 1
    }

    companion object FaceDeviceInfoFactory {

        fun createInfo(context: Context): DeviceInfo {
            val info = DeviceInfo()
            info.pkgname = AppInfo.getPackageName()
            info.cversion = AppInfo.getVersionCode()
            info.country = DeviceUtils.getCountryCode(context)
            info.zone_id = DeviceUtils.getTimeZoneGmt()
            // Passes "zh" as the fallback, which is also the default that
            // DeviceBean.normalizeLanguage falls to.
            info.lang = DeviceUtils.getLanguageOrDefault(context, "zh")
            info.did = DeviceIdUtils.getSSAID(context)
            info.platform = 1
            return info
        }
    }
}
