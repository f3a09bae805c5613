/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.nativeAd;

import android.view.View;

import com.bytedance.msdk.api.AdError;

public interface TTNativeAdListener {
    void onAdClicked(View view, TTNativeAd ad);

    void onAdClicked(View view, TTNativeAd ad, int type);

    void onAdCreativeClick(View view, TTNativeAd ad);

    void onAdShow(TTNativeAd ad);

    void onAdVideoBarClick(TTNativeAd ad);

    void onVideoAdStartPlay(TTNativeAd ad);

    void onVideoAdPause(TTNativeAd ad);

    void onVideoAdContinuePlay(TTNativeAd ad);

    void onProgressUpdate(long current, long duration);

    void onVideoLoad(TTNativeAd ad);

    void onVideoError(AdError error);
}
