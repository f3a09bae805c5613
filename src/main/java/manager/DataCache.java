/*
 * Keeps one string and one timestamp in a private preferences file, through a singleton that is
 * created on first use and bound to the application context. Reads return null and 0 until
 * something has been written.
 */
package manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last UROI answer as text and the time it came, kept across starts.
 */
public class DataCache {
    private static volatile DataCache instance;
    private final SharedPreferences prefs;

    private DataCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("adsdk_uroi_cache", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the context passed
     * on later calls is ignored.
     */
    public static DataCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache(context);
                }
            }
        }
        return instance;
    }

    public String getData() {
        return prefs.getString("data", null);
    }

    /**
     * apply() writes to disk in the background; a read right after it still sees the new value
     * from memory.
     */
    public void setData(String data) {
        prefs.edit().putString("data", data).apply();
    }

    public long getLastTime() {
        return prefs.getLong("last_time", 0);
    }

    public void setLastTime(long time) {
        prefs.edit().putLong("last_time", time).apply();
    }
}
