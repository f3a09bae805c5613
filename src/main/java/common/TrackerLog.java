/*
 * Sends info and warning lines to the app's Logger, all under the one BuyTracker tag.
 */
package common;

import logging.Logger;

/** The attribution tracker's log lines. */
public class TrackerLog {

    private static final String TAG = "BuyTracker";

    public static void info(String message) {
        Logger.info(TAG, message);
    }

    public static void warn(String message) {
        Logger.warn(TAG, message);
    }
}
