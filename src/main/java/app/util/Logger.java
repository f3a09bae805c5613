package app.util;

import android.util.Log;

/** The tracker's logger; debug lines show only once debug is switched on. */
public class Logger {

    private static final String TAG = "BuyTracker";

    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
