/*
 * Opens the tracker's private preferences file through the BuyTrackerImpl singleton's context on
 * each call; every caller shares that one file.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.activation.BuyTrackerImpl;

/** The tracker's own preferences: activation flags and times, cached user and audit info. */
public class TrackerPrefs {

    public static SharedPreferences get() {
        return BuyTrackerImpl.getInstance().getContext()
                .getSharedPreferences("buy_tracker", Context.MODE_PRIVATE);
    }
}
