/*
 * Reads the country and language from DeviceUtils and the Android id from secure settings, fresh
 * on every call.
 */
package util;

import android.content.Context;
import android.provider.Settings;

import app.media.DeviceUtils;

/**
 * The device facts of the ad SDK's request head, read through {@link DeviceUtils}; the Android id
 * may be missing (null) here.
 */
public class DeviceInfo {

    public static String getCountry(Context context) {
        return DeviceUtils.INSTANCE.getCountryCode(context);
    }

    public static String getLanguage(Context context) {
        // Passes "zh" as the default language to DeviceUtils.
        return DeviceUtils.INSTANCE.getLanguageOrDefault(context, "zh");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
