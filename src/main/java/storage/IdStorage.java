/*
 * Wraps one private SharedPreferences file of string ids; the getters read fixed keys, and writes
 * are committed asynchronously with apply.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-private store of the device ids kept by deviceid.IdManager (go id, GA id, OAID). A key
 * that was never written reads as null.
 */
public class IdStorage {

    private final SharedPreferences prefs;

    public IdStorage(Context context) {
        // The application context is used, so holding this object doesn't keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("device_ids", Context.MODE_PRIVATE);
    }

    public String query(String key) {
        return prefs.getString(key, null);
    }

    public void insert(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void update(String key, String value) {
        // update and insert are the same write; a key that is already present is overwritten.
        insert(key, value);
    }

    public String getGoId() {
        return query("go_id");
    }

    public String getGaId() {
        return query("ga_id");
    }

    public String getOaid() {
        return query("oaid");
    }
}
