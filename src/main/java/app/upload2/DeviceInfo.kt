/*
 * Gathers locale, network type, channel, phone model, app version and Android SDK level into a
 * DeviceInfo and returns it as a JSON string. The @SerializedName annotations set the key each
 * field is written under. Callers only get that string from Factory.create.
 */
package app.upload2

import android.content.Context
import android.os.Build
import app.config.AppInfo
import app.media.DeviceUtils
import app.media.toJson
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Device information
 */

class DeviceInfo(

    @SerializedName("did")
    private val did: String,

    @SerializedName("dtype")
    private val deviceType: Int,

    @SerializedName("lang")
    private val lang: String,

    @SerializedName("country")
    private val country: String,

    @SerializedName("country_sim")
    private val countrySim: String,

    @SerializedName("net_type")
    private val netType: String,

    @SerializedName("channel")
    private val channel: String,

    @SerializedName("phone_model")
    private val phoneModel: String,

    @SerializedName("app_version_number")
    private val appVersionNumber: Int,

    @SerializedName("app_version_name")
    private val appVersionName: String,

    @SerializedName("system_version_name")
    private val systemVersionName: String
) {
    companion object Factory {
        /**
         * Returns the serialized JSON, not a DeviceInfo instance; did is passed through unchanged.
         */
        fun create(context: Context, did: String): String {
            val locale = DeviceUtils.getLocale(context)
            // Locale.ROOT keeps case conversion the same on every device, so a default locale with
            // special casing rules does not change these codes.
            val language = locale.language.lowercase(Locale.ROOT)
            val country = locale.country.uppercase(Locale.ROOT)
            // Read from the same locale country as country, so country and country_sim always hold
            // the same value.
            val countrySim = locale.country.uppercase(Locale.ROOT)
            // A null network type is sent as "unknown" so net_type always has a string value.
            val netType = DeviceUtils.getNetworkType(context) ?: "unknown"
            val channel = AppInfo.getChannel().toString()
            val phoneModel = Build.MODEL
            val appVersionNumber = AppInfo.getVersionCode()
            val appVersionName = AppInfo.getVersionName()
            // The SDK level becomes a decimal string, for example 33 gives "33".
            val systemVersionName = "" + Build.VERSION.SDK_INT

            // Arguments are positional and several neighbours are Strings, so reordering the
            // constructor compiles but writes values under the wrong keys; dtype is always 1.
            return DeviceInfo(
                did,
                1,
                language,
                country,
                countrySim,
                netType,
                channel,
                phoneModel,
                appVersionNumber,
                appVersionName,
                systemVersionName
            ).toJson()
        }
    }
}
