/*
 * Keeps the ad SDK's A/B answers for five fixed modules in two concurrent maps, one for the parsed
 * answer and one for when it arrived, and mirrors both in preferences. addListener fills the maps
 * from the preferences and re-reads them on every change. save updates both maps and the
 * preferences. getNextDelay turns the oldest arrival time into the wait before the next refresh.
 */
package app.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import abtest.AbTestPrefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The ad SDK's stored A/B answers per module, in {@link AbTestPrefs}' preferences: the answer's
 * text, when it came, and its experiment and filter ids. An answer is refreshed eight hours after
 * it came.
 */
public class AbTestStore {
    private static final long REFRESH_MILLIS = TimeUnit.HOURS.toMillis(8);
    /**
     * Only these module ids are read back from the preferences. save also accepts other ids, but
     * load never reads their keys, so those answers live on only in memory.
     */
    private static final int[] MODULES = {91, 130, 143, 1142, 1148};
    private static final String RESPONSE_KEY = "response_%d";

    /**
     * Concurrent maps, so the getters need no lock while load or save is writing.
     */
    private final Map<Integer, AbTestResponse> responses = new ConcurrentHashMap<>();
    private final Map<Integer, Long> times = new ConcurrentHashMap<>();

    public static String getRequestKey() {
        return "adsdk_abtest_request";
    }

    /** Reads the stored answers, and again whenever another process stores one. */
    public void addListener(Context context) {
        SharedPreferences prefs = AbTestPrefs.getSwitchPreferences(context);
        load(prefs);
        // SharedPreferences keeps its change listeners only weakly, so the listener is held in a
        // field to stay registered for as long as the store lives.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Ignores which key changed and re-reads all five modules.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> load(prefs);

    private void load(SharedPreferences prefs) {
        for (int module : MODULES) {
            String json = prefs.getString(String.format(RESPONSE_KEY, module), null);
            // A missing answer leaves any in-memory entry for that module as it was. A missing
            // time reads as 0, which makes that module due at once.
            if (json != null) {
                responses.put(module, new AbTestResponse(json));
                times.put(module, prefs.getLong(String.format(AbTestPrefs.cidKey, module), 0));
            }
        }
    }

    public boolean isCached() {
        return !responses.isEmpty();
    }

    /** Time until the oldest stored answer is due again; negative when one is due or none is stored. */
    public long getNextDelay() {
        // Returns -1 when nothing is stored, so the caller treats the store as due.
        if (times.isEmpty()) {
            return -1;
        }
        long oldest = Long.MAX_VALUE;
        for (long time : times.values()) {
            oldest = Math.min(oldest, time);
        }
        // Example: if the oldest answer arrived two hours ago, the delay is 8 h − 2 h = 6 h, i.e.
        // 21,600,000 ms; an answer older than eight hours gives a negative delay.
        return oldest + REFRESH_MILLIS - System.currentTimeMillis();
    }

    public void save(Context context, String moduleId, AbTestResponse response) {
        // moduleId has to be a decimal number; anything else throws NumberFormatException before
        // anything is stored.
        int module = Integer.parseInt(moduleId);
        long now = System.currentTimeMillis();
        // Memory is updated first, so the getters see the answer before apply finishes writing the
        // file.
        responses.put(module, response);
        times.put(module, now);
        // All four values go into one edit, so they are applied together.
        AbTestPrefs.getSwitchPreferences(context).edit()
                .putString(String.format(RESPONSE_KEY, module), response.getJson())
                .putLong(String.format(AbTestPrefs.cidKey, module), now)
                .putInt(String.format(AbTestPrefs.abtestIdKey2, module), response.getAbtestId())
                .putInt(String.format(AbTestPrefs.filterIdKey, module), response.getFilterId())
                .apply();
    }

    /**
     * Each getter returns null until that module's answer is loaded or saved.
     */
    public AbTestResponse getResponse91() {
        return responses.get(91);
    }

    public AbTestResponse getResponse130() {
        return responses.get(130);
    }

    public AbTestResponse getResponse143() {
        return responses.get(143);
    }

    public AbTestResponse getResponse1142() {
        return responses.get(1142);
    }

    public AbTestResponse getResponse1148() {
        return responses.get(1148);
    }
}
