/*
 * Loads a reward video ad through TTMediationAdSdk. loadWithSlot stores the slot builder,
 * Activity, position id and callback in fields. loadRewardAd then runs at once if the mediation
 * config has loaded, or later from configCallback once it arrives. The loaded TTRewardAd is
 * returned as a one-element list; on failure the caller gets the third-party error code and
 * message.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;

import java.util.Arrays;

import adsupport.ActivityUtil;

import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkRewardVideoLoader extends MsdkLoader {

    /**
     * Read by loadRewardAd, which may run later from configCallback. A second load before that
     * overwrites them, so the pending load uses the newer values.
     */
    public String posId;
    public AdLoadCallback callback;
    public Activity activity;

    public AdSlot.Builder adSlotBuilder;
    /**
     * Registered only when the config is not yet loaded; when it fires it reads the fields as they
     * are at that time.
     */
    public TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadRewardAd();
        }
    };

    @Override
    public void loadWithSlot(AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
        this.adSlotBuilder=createAdSlot;
        this.activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // A missing Activity fails the request with code 21. The stored builder stays set, but the
        // callback field is not updated on this path.
        if (this.activity == null) {
            callback.onError(21, "GdtSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        this.posId = request.getPosId();
        this.callback = callback;

        // When reached from MsdkConfigCallback the config is already loaded, so this branch loads
        // directly.
        if (TTMediationAdSdk.configLoadSuccess()) {
            Log.e("MSDKRewardVideoLoader", "load ad " + "当前config配置存在，直接加载广告");
            loadRewardAd();
        } else { //config配置没拉取完成，等待配置拉取完成后再加载
            Log.e("MSDKRewardVideoLoader", "load ad " + "当前config配置不存在，正在请求config配置....");

            //step4:设置聚合config配置拉取完成callback
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    public final void loadRewardAd() {
        TTRewardAd ttRewardAd = new TTRewardAd(activity, posId);

        //step7:创建广告请求callback
        ttRewardAd.loadRewardAd(adSlotBuilder.build(), new TTRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadSuccess(RewardItem rewardItem) {
                // Success is reported on load with the ad itself. The RewardItem is not used, and
                // onRewardVideoCached only logs.
                callback.onSuccess(Arrays.asList(ttRewardAd));
                Log.d("TTRewardAd:", "onRewardVideoLoadSuccess");
            }

            @Override
            public void onRewardVideoCached(RewardItem rewardItem) {
                Log.d("TTRewardAd:", "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                callback.onError(adError.thirdSdkErrorCode, adError.thirdSdkErrorMessage);
                Log.d("TTRewardAd:", "onRewardVideoLoadFail");
            }
        });
    }
}
