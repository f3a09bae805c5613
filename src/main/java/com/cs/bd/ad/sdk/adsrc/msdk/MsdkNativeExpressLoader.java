/*
 * Loads express-style native ads (ad style type 2) through TTMediationAdSdk for an Activity and
 * position id. Before handing the ads back, it attaches a dislike-dialog callback to each one that
 * only logs what the user selects or cancels. The caller then receives every ad in a new list, or
 * the SDK's error code and message.
 */
package com.cs.bd.ad.sdk.adsrc.msdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdDislike;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import adsupport.ActivityUtil;
import adloader.AdLoadCallback;
import adloader.AdRequest;

public class MsdkNativeExpressLoader extends MsdkLoader {
    @Override
    public void loadWithSlot(AdSlot.Builder createAdSlot, AdRequest request, AdLoadCallback callback) {
        Activity activity = ActivityUtil.getActivity(request.getLoadParams().context);
        // With no Activity the request fails with code 21 and no native ad object is made.
        if (activity == null) {
            callback.onError(21, "MSDKSplash广告需要Activity才能请求！");
            return;
        }
        String appid = request.getAppId();
        String posId = request.getPosId();
        TTUnifiedNativeAd ttUnifiedNativeAd = new TTUnifiedNativeAd(activity, posId);

        // setAdStyleType(2) changes the builder passed in from MsdkLoader before building the
        // slot; the non-express native loader sets 1 instead.
        ttUnifiedNativeAd.loadAd(createAdSlot.setAdStyleType(2).build(),
                new TTNativeAdLoadCallback() {
                    @Override
                    public void onAdLoaded(List<TTNativeAd> ads) {
                        Log.d("TTNativeAd:", "onADLoaded: " + ads.size());
                        // Every ad gets its own dislike callback before success is reported, so
                        // the caller receives ads that already have it attached.
                        for (TTNativeAd ttNativeAd : ads) {

                            //可选，添加DislikeDialog监听
                            ttNativeAd.setDislikeDialog(new TTAdDislike.DislikeInteractionCallback() {

                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onSelected(int position, String value, boolean p2) {

                                    Log.d("TTNativeAd:", "onAdDismiss");
                                    Log.d("TTNativeAd:", "onItemClick: " + position + "...." + value);
                                }

                                @Override
                                public void onCancel() {
                                    Log.d("TTNativeAd:", "onCancel");
                                }

                            });
                        }
                        // Copies the SDK list into a new ArrayList in the same order.
                        callback.onSuccess(new ArrayList<>(ads));
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The code and message come straight from this callback's parameters, not
                        // from an AdError.
                        callback.onError(code, message);
                        Log.d("TTNativeAd:", "onNoAd: " + code + ", " + message);
                    }
                }
        );
    }
}
