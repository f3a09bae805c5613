/*
 * Loads an interstitial ad through TTMediationAdSdk for an Activity and the request's position id,
 * after MsdkLoader has initialized the SDK and loaded the config. The loaded TTInterstitialAd is
 * returned as a one-element list; on failure the caller gets the third-party error code and
 * message.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;

import java.util.Arrays;

import adsupport.ActivityUtil;

import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkInterstitialLoader extends MsdkLoader {

    @Override
    public void loadWithSlot(AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
        Activity activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // A missing Activity fails the request with code 21 before any ad object exists.
        if (activity == null) {
            callback.onError(21, "MSDKSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        String posId = request.getPosId();
        TTInterstitialAd ttInterstitialAd = new TTInterstitialAd(activity, posId);
        ttInterstitialAd.loadAd(createAdSlot.build(), new TTInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                // Reported from onInterstitialLoad. The later onInterstitialCached only logs and
                // does not call the callback again.
                callback.onSuccess(Arrays.asList(ttInterstitialAd));
                Log.d("MSDKAd", "onInterstitialLoad.");
            }

            @Override
            public void onInterstitialCached() {
                Log.d("MSDKAd", "onInterstitialCached.");
            }

            @Override
            public void onInterstitialLoadFail(AdError adError) {
                // The error code and message come from the third-party fields of AdError.
                callback.onError(adError.thirdSdkErrorCode, adError.thirdSdkErrorMessage);
                Log.d("MSDKAd", "onInterstitialLoadFail.");
            }
        });
    }
}
