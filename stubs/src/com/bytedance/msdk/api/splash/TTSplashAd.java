/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.splash;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTSplashAd {
    public TTSplashAd(Activity activity, String adUnitId) {
    }

    /**
     * The timeout is ignored here, so onAdLoadTimeout never fires.
     */
    public void loadAd(AdSlot slot, TTSplashAdLoadCallback callback, int timeout) {
        if (TTMediationAdSdk.isFill()) {
            callback.onSplashAdLoadSuccess();
        } else {
            callback.onSplashAdLoadFail(new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
        }
    }
}
