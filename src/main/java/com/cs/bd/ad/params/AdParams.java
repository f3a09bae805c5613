/*
 * Holds the values the ad SDK was started with and answers its questions about the app and the
 * user. Most answers are fixed here: no Pangle builder, a fresh mediation builder on each call, no
 * account id, and A/B always on. Only getBuyType and getTimeSince look up live state, the
 * tracker's user info and the package manager's install time.
 */
package com.cs.bd.ad.params;

import android.content.Context;
import android.content.pm.PackageManager;

import adsdk.AdEventDispatcher;
import app.activation.BuyTrackerImpl;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

/**
 * The ad SDK's parameters, set once at its start: product, device ids, version and client
 * parameters.
 */
public class AdParams {
    private final String productId;
    private final String goId;
    private final String gaId;
    private final String versionCode;
    private final ClientParams clientParams;

    public AdParams(String productId, String goId, String gaId, String versionCode, ClientParams clientParams) {
        this.productId = productId;
        this.goId = goId;
        this.gaId = gaId;
        this.versionCode = versionCode;
        this.clientParams = clientParams;
    }

    public String getProductId() {
        return productId;
    }

    public String getGoId() {
        return goId;
    }

    public String getChannel() {
        // The channel int as text, e.g. 12 gives "12"; null when no client params were given.
        return clientParams != null ? String.valueOf(clientParams.channel) : null;
    }

    /** The app starts the Pangle SDK itself (AdSdkManager), so the loaders get no builder to start it again. */
    public TTAdConfig.Builder getTtAdConfigBuilder() {
        return null;
    }

    /** The mediation SDK is started by its loaders with this builder. */
    public com.bytedance.msdk.api.TTAdConfig.Builder getConfigBuilder() {
        return new com.bytedance.msdk.api.TTAdConfig.Builder();
    }

    /** The parameters the SDK was started with (null before {@code AppContext.initSdk}). */
    public static AdParams getInstance(Context context) {
        // Reads the instance held by AdEventDispatcher rather than building one.
        return AdEventDispatcher.getInstance().getAdParams();
    }

    /**
     * The promotion account the user was bought through. The attribution answer names no account
     * here, so this is null and the key-behaviour statistic hands activation back to the app.
     */
    public String getAccountId() {
        return null;
    }

    /** "1" for a user the attribution matched to a bought channel, "-1" for any other or not yet known. */
    public String getBuyType() {
        BuyTrackerImpl tracker = BuyTrackerImpl.getInstance();
        // User info is asked for only once the tracker's appContext is set, so a tracker not yet
        // started counts as an unknown user.
        UserInfo userInfo = tracker.appContext != null ? tracker.getUserInfo() : null;
        // E.g. user type 1 gives "1"; organic 0 and unknown -1 both give "-1".
        return userInfo != null && userInfo.getUserType() == UserInfo.USER_TYPE_BUY
                ? String.valueOf(UserInfo.USER_TYPE_BUY) : "-1";
    }

    /** The key-behaviour A/B module (1148) is asked for whenever the SDK runs. */
    public boolean isAbTestEnabled() {
        return true;
    }

    /** When the user's retention started: the app's first install, else the given time. */
    public static long getTimeSince(Context context, long defaultTime) {
        try {
            // firstInstallTime is in ms since the epoch and stays the same across app updates.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultTime;
        }
    }
}
