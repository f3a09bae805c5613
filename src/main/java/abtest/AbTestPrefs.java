/*
 * Reads A/B-test values from the "abtestcenter_switch_config" shared preferences. Each getter
 * fills its key pattern with the given id and returns the stored int, or 0 when the key is absent.
 */
package abtest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * adsdk对abtest的缓存
 *
 */
public class AbTestPrefs {
	
	/**
	 * Key patterns are formatted with an int id, so for example id 5 gives "cid_5" or
	 * "abtest_id_5". Any writer of these preferences must use the same patterns.
	 */
	public static String abtestIdKey = "cid_%d";
	public static String cidKey = "last_time_%d";
	public static String switchAliveKey = "switch_alive_%d";
	public static String switchRequestKey = "switch_request_%d";
	public static String abtestIdKey2 = "abtest_id_%d";
	public static String filterIdKey = "filter_id_%d";

	/**
	 * Goes through the application context, so the preferences are not tied to the caller's
	 * activity.
	 */
	public static SharedPreferences getSwitchPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"abtestcenter_switch_config", Context.MODE_APPEND);
	}
	
	/**
	 * This reads the key built from abtestIdKey ("cid_%d"), not cidKey.
	 */
	public static int getCid(SharedPreferences prefs, int cid) {
		return prefs.getInt(String.format(abtestIdKey, cid), 0);
	}
	
	public static int getAbtestId(SharedPreferences prefs, int cid) {
		return prefs.getInt(String.format(abtestIdKey2, cid), 0);
	}
	
	public static int getFilterId(SharedPreferences prefs, int cid) {
		return prefs.getInt(String.format(filterIdKey, cid), 0);
	}
	
	public static int getSwitchAlive(SharedPreferences prefs, int cid) {
		return prefs.getInt(String.format(switchAliveKey, cid), 0);
	}

}
