/*
 * Writes each message to the Android log at debug level under the given tag.
 */
package base;

import android.util.Log;

/** Debug log lines of the helper code. */
public class LogUtils {

    public static void print(String tag, String message) {
        Log.d(tag, message);
    }
}
