// Stand-in for com.tencent.mmkv.MMKV: the served library needs its native code, which does not load
// on the JVM. A small key-value store over SharedPreferences with the members MmkvUtils calls,
// under the names it calls them by.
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
    public static String s(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /** The default store. */
    public static synchronized MMKV j() {
        if (appContext == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV();
        }
        return defaultInstance;
    }

    public boolean p(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public String g(String key) {
        return prefs().getString(key, null);
    }

    public boolean n(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public int e(String key) {
        return prefs().getInt(key, 0);
    }

    public boolean o(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public long f(String key) {
        return prefs().getLong(key, 0L);
    }

    public boolean r(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public boolean d(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public boolean c(String key) {
        return prefs().contains(key);
    }
}
