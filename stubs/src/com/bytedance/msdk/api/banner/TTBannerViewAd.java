/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTBannerViewAd {
    private final Activity activity;
    private TTAdBannerListener listener;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once on the calling thread with an empty View; GroMore loads over the network and
     * calls back later.
     */
    public void loadAd(AdSlot slot, TTAdBannerLoadCallBack callback) {
        if (TTMediationAdSdk.isFill()) {
            callback.onAdLoaded(new View(activity));
        } else {
            callback.onAdFailedToLoad(AdError.ERROR_CODE_NO_FILL, new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
        }
    }
}
