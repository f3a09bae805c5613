/*
 * Loads a banner view through TTMediationAdSdk for an Activity, after MsdkLoader has initialized
 * the SDK and built the slot. loadWithSlot stores the slot builder, callback, Activity and
 * position id in fields. loadBanner then runs at once if the mediation config has loaded, or later
 * from configCallback once it arrives. The loaded banner View is returned to the caller as a
 * one-element list; on failure the caller gets the third-party error code and message.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;

import java.util.Arrays;

import adsupport.ActivityUtil;
import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkBannerLoader extends MsdkLoader {

    /**
     * These four fields carry state from loadWithSlot to loadBanner, which may run later from
     * configCallback. Calling load again on the same instance before that happens overwrites them,
     * so the pending load then uses the newer values.
     */
    public String posId;
    public Activity activity;
    public AdSlot.Builder adSlotBuilder;
    public AdLoadCallback callback;
    /**
     * Registered only when the config is not yet loaded. loadBanner reads whatever the fields hold
     * at the moment the config arrives.
     */
    public TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {

            loadBanner();
        }
    };

    @Override
    public void loadWithSlot(AdSlot.Builder slotBuilder, AdRequest request, AdLoadCallback callback) {
        this.adSlotBuilder=slotBuilder;
        this.callback = callback;
        this.activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // Without an Activity, the request fails with code 21 and no banner is created.
        if (this.activity == null) {
            callback.onError(21, "MSDKSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        this.posId = request.getPosId();
        Log.d("MSDKBannerLoader", "load: posId = " + posId + ", appid =" + appid);

        // MsdkLoader.load already checks this. When loadWithSlot is reached through
        // MsdkConfigCallback the config is loaded, so the banner loads directly.
        if(TTMediationAdSdk.configLoadSuccess()){
            loadBanner();
        } else {
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Relies on activity, posId, adSlotBuilder and callback having been set by loadWithSlot.
     */
    public final void loadBanner() {
        TTBannerViewAd ttBannerViewAd = new TTBannerViewAd(activity, posId);
        ttBannerViewAd.setRefreshTime(30);  //刷新轮播时间需要在加载之前调用
        ttBannerViewAd.setAllowShowCloseBtn(true);
        //设置Banner广告的交互回调
        ttBannerViewAd.setTTAdBannerListener(new TTAdBannerListener() {
            @Override
            public void onAdClicked() {
                Log.d("MSDKBannerLoader", "onAdClicked.");
            }

            @Override
            public void onAdShow() {
                Log.d("MSDKBannerLoader", "onAdShow.");
            }

            @Override
            public void onAdClosed() {
                //Banner广告被用户关闭
                Log.d("MSDKBannerLoader", "onAdClosed.");
            }
        });
        // The slot is built from the stored builder at load time, so any settings added to it
        // before this call are included.
        ttBannerViewAd.loadAd(adSlotBuilder.build(), new TTAdBannerLoadCallBack() {
            @Override
            public void onAdFailedToLoad(int p0, AdError p1) {
                // Reports the error code and message from AdError, not the int p0.
                callback.onError(p1.thirdSdkErrorCode, p1.thirdSdkErrorMessage);
                Log.d("MSDKBannerLoader", "onAdFailedToLoad.");
            }

            @Override
            public void onAdLoaded(View p0) {
                // The loaded banner View itself is the ad object handed to the caller.
                callback.onSuccess(Arrays.asList(p0));
                Log.d("MSDKBannerLoader", "onAdLoaded.");
            }
        });
    }


}
