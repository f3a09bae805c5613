/*
 * Loads a full-screen video ad and wires its playback events to the request's adListener before
 * handing the single ad to the AdLoadCallback. Show, bar click and close always reach the
 * listener. Completion and skipping are forwarded only when the listener also implements
 * VideoCompleteListener or SkipListener, and are dropped otherwise. Both cache notifications are
 * ignored, so success is reported on load rather than on cache.
 */
package toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Arrays;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsdk.AdEventDispatcher;
import adsupport.ActivityUtil;

public class ToutiaoFullScreenLoader extends BaseToutiaoLoader {
    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(context);

        mTTAdNative.loadFullScreenVideoAd(adSlot.build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onFail(i, s);
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                // The interaction listener is set before onSuccess returns the ad. Each handler
                // reads adListener from the request when it fires, not when the ad loads.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdEventDispatcher.AdListener adListener = request.getLoadParams().adListener;
                        adListener.onAdShowed(ad);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdEventDispatcher.AdListener adListener = request.getLoadParams().adListener;
                        adListener.onAdClicked(ad);
                    }

                    @Override
                    public void onAdClose() {
                        AdEventDispatcher.AdListener adListener = request.getLoadParams().adListener;
                        adListener.onAdClosed(ad);
                    }

                    @Override
                    public void onVideoComplete() {
                        AdEventDispatcher.AdListener adListener = request.getLoadParams().adListener;
                        // Completion is an optional capability: a plain AdListener receives no
                        // event here.
                        if (adListener instanceof AdEventDispatcher.VideoCompleteListener) {
                            ((AdEventDispatcher.VideoCompleteListener) adListener).onVideoPlayFinish(ad);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdEventDispatcher.AdListener adListener = request.getLoadParams().adListener;
                        if (adListener instanceof AdEventDispatcher.SkipListener) {
                            ((AdEventDispatcher.SkipListener) adListener).onVideoSkipped(ad);
                        }
                    }
                });

                // One ad per load, wrapped in a fixed-size one-element list.
                callback.onSuccess(Arrays.asList(ad));
            }

            // Cache events carry no action; the caller learns of the ad only through onSuccess
            // above.
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }
}
