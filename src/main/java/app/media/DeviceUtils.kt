/*
 * Reads device, locale, network and time zone facts from the Android context and platform,
 * returning plain strings for callers. getLocale picks the first configured locale on API 24 and
 * later and the single legacy locale before it, and the language helpers build on it.
 * getTimeZoneGmt hands the default zone to formatGmtOffset, which formats the offset and adds bidi
 * wrapping for the current layout direction.
 */
package app.media

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.BidiFormatter
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.view.View
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceUtils {

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getCountryCode(context: Context): String {
        // An empty country, as with a language-only locale, falls back to "CN"; otherwise a code
        // such as "us" becomes "US".
        return context.resources.configuration.locale.country.uppercase(Locale.getDefault()).ifEmpty { "CN" }
    }

    fun getLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0] // For API 24+
        } else {
            context.resources.configuration.locale // Below API 24
        }
    }

    fun getNetworkType(context: Context): String {
        // Stays "UNKNOWN" when there is no active network, when it is not mobile, for example
        // Wi-Fi, or when the mobile subtype is not listed below, such as 5G NR.
        var networkType = "UNKNOWN"

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                when (activeNetworkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_CDMA -> {
                        networkType = "2G"
                    }

                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_A -> {
                        networkType = "3G"
                    }

                    TelephonyManager.NETWORK_TYPE_LTE -> {
                        networkType = "4G"
                    }
                }
            }
        }
        return networkType
    }

    fun getDeviceModel(): String { return Build.MODEL }

    /**
     * 获取语言-国家, 语言遵循ISO-639-1 标准, 国家遵循ISO-3166-1 标准
     */
    fun getLanguageTag(context: Context): String {
        val locale = getLocale(context)
        // Country may be empty, giving a trailing dash such as "en-"; otherwise the result looks
        // like "en-US".
        return "${locale.language}-${locale.country}"
    }

    fun getLanguageOrDefault(context: Context, defaultLang: String): String  {
        val l = getLocale(context).language
        // Returns defaultLang when the locale has no language code.
        return if (l.isNullOrEmpty()) defaultLang else l
    }

    fun getTimeZoneGmt(): String {
        val nowCalendar = Calendar.getInstance()
        val gmtCalendar = Calendar.getInstance()
        nowCalendar.setTimeZone(gmtCalendar.getTimeZone())
        nowCalendar[gmtCalendar.get(Calendar.YEAR), Calendar.DECEMBER, 31, 13, 0] = 0
        // The string is built from gmtCalendar's time zone, which Calendar.getInstance() takes
        // from the device default.
        return formatGmtOffset(gmtCalendar.getTimeZone(), true)
    }

    private fun formatGmtOffset(timeZone: TimeZone, showGmt: Boolean): String {
        val date = Date()
        // Formatting uses the current moment, so a zone with daylight saving reports the offset in
        // effect now.
        val simpleDateFormat = SimpleDateFormat("ZZZZ")
        simpleDateFormat.timeZone = timeZone
        val gmt = simpleDateFormat.format(date)

        // Get BiDi mask according to locale. For example, the text will be right-to-left
        // if the locale refers to an Arabic speaking country.
        val isEnLocaleRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        val dir = if (isEnLocaleRtl) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR
        val bidiFormatter = BidiFormatter.getInstance()
        // Wraps the offset with directional marks so its sign and digits stay in order inside
        // right-to-left text.
        return bidiFormatter.unicodeWrap(gmt, dir)
    }

}
