/*
 * Static device helpers that cache the Android id and two SystemInfo values in static fields after
 * the first usable read. getCountryCode falls back from the SIM country to the locale country and
 * then to "ZZ". Language and country are read fresh on each call rather than cached.
 */
package app.device2;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import base.SystemInfo;

/**
 * 取手机/系统信息的工具类（AndroidId, 国家, 语言）
 */
public class DeviceInfo {
    /**
     * Cached only once a non-null value is read; if Settings returns null, the next call with a
     * context reads again.
     */
    public static String androidId;
    public static int cachedIntValue = -1;
    public static String cachedStringValue = null;

    /**
     * 获取AndroidID
     */
    public static String getAndroidId(Context context) {
        if (androidId == null && context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * 获取国家代码（ISO 2位）
     *  SIM国
     */
    public static String getCountryCode(Context context) {
        String result = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); //Context.TELEPHONY_SERVICE 这个常量也是String类型
            if (tm != null) {
                // A null SIM country makes toUpperCase throw, which the Throwable catch swallows,
                // so execution falls through to the locale.
                result = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable e) {
        }

        if (TextUtils.isEmpty(result)) {
            result = Locale.getDefault().getCountry().toUpperCase(); //系统国
        }

        if (TextUtils.isEmpty(result)) {
            // Ensures the result is never null or empty.
            result = "ZZ";
        }

        return result;
    }

    public static String getLanguageCode(Context context) {
        // Ignores the context and reflects the default locale at the moment of the call.
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    public static int getCachedIntValue(Context context) {
        // -1 marks "not loaded", so a SystemInfo result of -1 is fetched again on every call.
        if (cachedIntValue == -1) {
            cachedIntValue = SystemInfo.getIntValue(context);
        }
        return cachedIntValue;
    }

    public static String getCachedStringValue(Context context) {
        // null marks "not loaded" in the same way, so a null result is fetched again on the next
        // call.
        if (cachedStringValue == null) {
            cachedStringValue = SystemInfo.getStringValue(context);
        }
        return cachedStringValue;
    }

}
