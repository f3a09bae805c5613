/*
 * Builds a DeviceInfo of package name, version, device id, type 1, phone model and network type.
 * The outer class only scopes it and the factory, which callers use as
 * GraphicDeviceBean.createInfo(context).
 */
package com.video.ritmo.libhttp.http.bean

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import app.media.DeviceUtils
import com.google.gson.annotations.SerializedName
import app.config.AppInfo
import deviceid.DeviceIdUtils

class GraphicDeviceBean {
    @Keep
    class DeviceInfo {
        var pkgname: String? = ""
        /**
         * SerializedName makes Gson emit the same keys DeviceBean uses, so cversion goes out as
         * version_number.
         */
        @SerializedName("version_number")
        var cversion: Int? = 1
        @SerializedName("device_id")
        var did: String? = ""
        @SerializedName("type")
        var type: Int? = 1
        @SerializedName("phone_model")
        var phoneModel: String = ""
        @SerializedName("net_type")
        var netType: String = ""
    }

    companion object GraphicDeviceInfoFactory {

        fun createInfo(context: Context): DeviceInfo {
            val info = DeviceInfo()
            info.pkgname = AppInfo.getPackageName()
            info.cversion = AppInfo.getVersionCode()
            info.did = DeviceIdUtils.getSSAID(context)
            info.type = 1
            info.phoneModel = Build.MODEL
            // netType is non-nullable, so a null network type becomes an empty string.
            info.netType = DeviceUtils.getNetworkType(context) ?: ""
            return info
        }
    }
}
