/*
 * Opens a named preferences file through the application context, so callers holding any context
 * reach the same file.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's preference files (click counts, key behaviour progress), each by its own name.
 */
public class PrefsHelper {

    public static SharedPreferences getPrefs(Context context, String name, int mode) {
        return context.getApplicationContext().getSharedPreferences(name, mode);
    }
}
