/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTRewardAd {
    public TTRewardAd(Activity activity, String adUnitId) {
    }

    /**
     * The reward item is blank and both callbacks run at once, with no network load.
     */
    public void loadRewardAd(AdSlot slot, TTRewardedAdLoadCallback callback) {
        if (TTMediationAdSdk.isFill()) {
            RewardItem item = new RewardItem();
            callback.onRewardVideoLoadSuccess(item);
            callback.onRewardVideoCached(item);
        } else {
            callback.onRewardVideoLoadFail(new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
        }
    }
}
