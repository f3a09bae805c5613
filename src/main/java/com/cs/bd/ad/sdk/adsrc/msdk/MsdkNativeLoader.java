/*
 * Loads self-rendered native ads (ad style type 1) through TTMediationAdSdk for an Activity and
 * position id. For each loaded ad it logs the title and description and attaches a
 * TTNativeAdListener that only logs clicks, shows and video events. It then returns all ads in a
 * new list, or the error code and message on failure.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import adsupport.ActivityUtil;
import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkNativeLoader extends MsdkLoader {
    @Override
    public void loadWithSlot(AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
        Activity activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // Without an Activity the load fails with code 21 before a TTUnifiedNativeAd is created.
        if (activity == null) {
            callback.onError(21, "MSDKSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        String posId = request.getPosId();

        TTUnifiedNativeAd mTTAdNative = new TTUnifiedNativeAd(activity, posId);

        // Style type 1 is written into the builder from MsdkLoader before building; the express
        // loader uses 2 for the same builder.
        mTTAdNative.loadAd(createAdSlot.setAdStyleType(1).build(),
                new TTNativeAdLoadCallback() {
                    @Override
                    public void onAdLoaded(List<TTNativeAd> ads) {
                        // Listeners are attached to every ad before success is reported, so none
                        // are set after the caller has the ads.
                        for (TTNativeAd ad : ads) {
                            Log.d("TTNativeAd:", "" + ad.getTitle());
                            Log.d("TTNativeAd:", "" + ad.getDescription());
                            //（可选）设置事件回调
                            ad.setTTNativeAdListener(new TTNativeAdListener() {
                                // Of the two onAdClicked overloads, only this one logs; the
                                // three-argument form does nothing.
                                @Override
                                public void onAdClicked(View p0, TTNativeAd p1) {
                                    Log.d("TTNativeAd:", "onAdClicked");
                                }

                                @Override
                                public void onAdClicked(View p0, TTNativeAd p1, int p2) {

                                }

                                // Creative clicks, progress updates and video load events are
                                // ignored, as the empty bodies below show.
                                @Override
                                public void onAdCreativeClick(View p0, TTNativeAd p1) {

                                }

                                @Override
                                public void onAdShow(TTNativeAd p0) {
                                    Log.d("TTNativeAd:", "onAdShow");
                                }

                                @Override
                                public void onAdVideoBarClick(TTNativeAd p0) {
                                    Log.d("TTNativeAd:", "onAdVideoBarClick");
                                }

                                @Override
                                public void onVideoAdStartPlay(TTNativeAd p0) {
                                    Log.d("TTNativeAd:", "onVideoAdStartPlay");
                                }

                                @Override
                                public void onVideoAdPause(TTNativeAd p0) {
                                    Log.d("TTNativeAd:", "onVideoAdPause");
                                }

                                @Override
                                public void onVideoAdContinuePlay(TTNativeAd p0) {
                                    Log.d("TTNativeAd:", "onVideoAdContinuePlay");
                                }

                                @Override
                                public void onProgressUpdate(long p0, long p1) {

                                }

                                @Override
                                public void onVideoLoad(TTNativeAd p0) {

                                }

                                @Override
                                public void onVideoError(AdError err) {
                                    // Video errors are only logged; they do not reach the
                                    // AdLoadCallback.
                                    Log.d("TTNativeAd:", "onVideoError");
                                }
                            });

                            Log.d("TTNativeAd:", "end");
                        }
                        // Reported once, after the loop, with the ads copied in the SDK's order.
                        callback.onSuccess(new ArrayList<>(ads));

                    }

                    @Override
                    public void onError(int code, String message) {
                        // The SDK's code and message are forwarded unchanged.
                        callback.onError(code, message);
                        Log.d("TTNativeAd:", "" + code + message);
                    }
                });
    }
}
