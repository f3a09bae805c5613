/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd {
    public TTUnifiedNativeAd(Activity activity, String adUnitId) {
    }

    /**
     * Blank ads are answered at once here, not loaded over the network as in GroMore.
     */
    public void loadAd(AdSlot slot, TTNativeAdLoadCallback callback) {
        if (!TTMediationAdSdk.isFill()) {
            callback.onError(AdError.ERROR_CODE_NO_FILL, "no fill");
            return;
        }
        List<TTNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
            ads.add(new TTNativeAd());
        }
        callback.onAdLoaded(ads);
    }
}
