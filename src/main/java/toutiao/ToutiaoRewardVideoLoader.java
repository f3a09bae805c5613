/*
 * Resolves a context from the request's load params, asks TTAdSdk's manager for a TTAdNative on it
 * and loads a reward video for the built slot. The SDK's listener is bridged to AdLoadCallback: an
 * error passes on its code and message, and a load wraps the single ad in a one-item list.
 */
package toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.Arrays;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsupport.ActivityUtil;

/**
 * Loads one reward video; the app's renderer shows it and hears whether the reward was verified.
 */
public class ToutiaoRewardVideoLoader extends BaseToutiaoLoader {
    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        adNative.loadRewardVideoAd(adSlot.build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFail(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Arrays.asList gives a fixed-size list, so callers can't add to it.
                callback.onSuccess(Arrays.asList(ad));
            }
        });
    }
}
