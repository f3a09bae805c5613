/*
 * Reads the system's Android ID for the app and never returns null.
 */
package deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * The system's per-app device id (SSAID, Settings.Secure.ANDROID_ID) that the request headers and
 * the debug screen show.
 */
public class DeviceIdUtils {

    @SuppressLint("HardwareIds")
    public static String getSSAID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing value becomes the empty string.
        return id == null ? "" : id;
    }

    /**
     * The same value as getSSAID, under a second name.
     */
    public static String getAndroidId(Context context) {
        return getSSAID(context);
    }
}
