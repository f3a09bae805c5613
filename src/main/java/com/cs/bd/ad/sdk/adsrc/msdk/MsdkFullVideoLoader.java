/*
 * Loads a full-screen video ad through TTMediationAdSdk after MsdkLoader has initialized the SDK
 * and the config is ready. It needs an Activity, builds a TTFullVideoAd for the position id, and
 * reports that same ad object as a one-element list once loading finishes.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;

import java.util.Arrays;

import adsupport.ActivityUtil;

import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkFullVideoLoader extends MsdkLoader {


    @Override
    public void loadWithSlot(AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
        Activity activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // With no Activity the load fails with code 21 before any SDK object is created.
        if (activity == null) {
            callback.onError(21, "MSDKSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        String posId = request.getPosId();
        TTFullVideoAd mTTFullVideoAd = new TTFullVideoAd(activity, posId);
        // The callback captures the local ad, so the success path returns the same instance that
        // was loaded.
        mTTFullVideoAd.loadFullAd(createAdSlot.build(), new TTFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError adError) {
                callback.onError(adError.thirdSdkErrorCode, adError.thirdSdkErrorMessage);
                Log.d("MSDKAd", "onFullVideoLoadFail.");
            }

            @Override
            public void onFullVideoAdLoad() {
                // Success is reported as soon as the ad loads, without waiting for
                // onFullVideoCached, which only logs.
                callback.onSuccess(Arrays.asList(mTTFullVideoAd));
                Log.d("MSDKAd", "onFullVideoAdLoad.");
            }

            @Override
            public void onFullVideoCached() {
                Log.d("MSDKAd", "onFullVideoCached.");
            }
        });
    }
}
