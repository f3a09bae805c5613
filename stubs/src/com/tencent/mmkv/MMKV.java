// Stand-in for com.tencent.mmkv.MMKV: the served library needs its native code, which does not load
// on the JVM. A small key-value store over SharedPreferences with the members MmkvUtils calls.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public final class MMKV {
    private static Context appContext;
    private static MMKV defaultInstance;

    private MMKV() {
    }

    /** Read at each call, so the store follows the context of the latest initialisation. */
    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
    }

    /** Initialises the store; returns its folder. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only names the folder; nothing is written there, since values go to a SharedPreferences
        // file rather than MMKV's memory-mapped files.
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /** The default store. */
    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV();
        }
        return defaultInstance;
    }

    public boolean encode(String key, String value) {
        // Commits synchronously to disk on every write and returns commit's result.
        return prefs().edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return prefs().getString(key, null);
    }

    public boolean encode(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public int decodeInt(String key) {
        return prefs().getInt(key, 0);
    }

    public boolean encode(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public long decodeLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public boolean containsKey(String key) {
        return prefs().contains(key);
    }
}
