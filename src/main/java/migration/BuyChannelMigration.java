/*
 * Answers whether this install carries the preferences of an earlier attribution library: a user
 * counts as upgraded only when the "buy_channel_sdk" file holds the "buy_channel_user" key,
 * whatever its value.
 */
package migration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells users whose attribution was made by the earlier buy-channel library (its preferences hold
 * a user record) from new installs, which run the tracker's own attribution.
 */
public class BuyChannelMigration {

    private static BuyChannelMigration instance;

    private final SharedPreferences legacyPrefs;

    private BuyChannelMigration(Context context) {
        legacyPrefs = context.getSharedPreferences("buy_channel_sdk", Context.MODE_PRIVATE);
    }

    /**
     * synchronized makes sure the instance is created only once; only the application context is
     * kept, so the singleton holds no activity.
     */
    public static synchronized BuyChannelMigration getInstance(Context context) {
        if (instance == null) {
            instance = new BuyChannelMigration(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isUpgradedUser() {
        return legacyPrefs.contains("buy_channel_user");
    }
}
