/*
 * Holds one process-wide switch and routes every log call through it: debug and info lines appear
 * only while the switch is on, but warnings and errors are always written. The aliases (d, log,
 * exception and the three is* checks) all lead into the same few methods.
 */
package logging;

import android.util.Log;

/**
 * The app's one log switch and tagged log calls, read by every module's logging.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Ritmo";
    /**
     * volatile so that a setDebug call on one thread is seen by logging on any other thread;
     * logging stays off until setDebug(true) is called.
     */
    private static volatile boolean enabled = false;

    private Logger() {
    }

    public static void setDebug(boolean debug) {
        enabled = debug;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /** Untagged forms, logged under the app's default tag. */
    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    /** The ad SDK's form of a debug line. */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of passing null to Log.
     */
    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    /**
     * The switch does not gate this call, so warnings reach logcat even while debug logging is
     * off.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
