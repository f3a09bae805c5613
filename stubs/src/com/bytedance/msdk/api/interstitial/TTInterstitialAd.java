/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTInterstitialAd {
    public TTInterstitialAd(Activity activity, String adUnitId) {
    }

    /**
     * Both callbacks run at once here, with no network load as in GroMore.
     */
    public void loadAd(AdSlot slot, TTInterstitialAdLoadCallback callback) {
        if (TTMediationAdSdk.isFill()) {
            callback.onInterstitialLoad();
            callback.onInterstitialCached();
        } else {
            callback.onInterstitialLoadFail(new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
        }
    }
}
