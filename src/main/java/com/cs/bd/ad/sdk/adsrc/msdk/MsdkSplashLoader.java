/*
 * Loads a splash ad through TTMediationAdSdk for an Activity and position id, after MsdkLoader has
 * initialized the SDK and loaded the config. The loaded TTSplashAd is returned as a one-element
 * list. A load failure reports the third-party error code and message, and a timeout reports code
 * -1.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;

import java.util.Arrays;

import adsupport.ActivityUtil;

import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkSplashLoader extends MsdkLoader {

    @Override
    public void loadWithSlot(AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
        Activity activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // With no Activity the request fails with code 21 before any splash object is created.
        if (activity == null) {
            callback.onError(21, "MSDKSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        String posId = request.getPosId();
        Log.d("TTSplashAd:", "" + posId);
        TTSplashAd ttSplashAd = new TTSplashAd(activity, posId);
        Log.d("TTSplashAd:", "" + ttSplashAd.toString());
        // The trailing 15000 is the timeout argument to loadAd; when the SDK reports a timeout,
        // the caller receives code -1.
        ttSplashAd.loadAd(createAdSlot.build(), new TTSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                callback.onSuccess(Arrays.asList(ttSplashAd));
                Log.d("TTSplashAd:","onSplashAdLoadSuccess");
            }

            @Override
            public void onAdLoadTimeout() {
                Log.d("TTSplashAd:","onAdLoadTimeout");
                // A timeout reaches the caller as an ordinary error, so the caller's error path
                // handles both timeouts and failures.
                callback.onError(-1, "MSDKSplash ad load timeout");
            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                // Forwards the third-party error code and message from AdError, then logs them.
                callback.onError(adError.thirdSdkErrorCode, adError.thirdSdkErrorMessage);
                Log.d("TTSplashAd:","onSplashAdLoadFail"+"错误码"+adError.thirdSdkErrorCode+",错误信息："+adError.thirdSdkErrorMessage);

            }
        }, 15000);
    }
}
