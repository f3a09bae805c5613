/*
 * Loads interaction ads in one of two forms, chosen from the request's AdConfig. Express ads are
 * used when isInteractionExpress is true, and classic TTInteractionAd is used otherwise or when no
 * AdConfig is set. The express path passes a copy of the SDK's list to the callback. The classic
 * path first attaches a listener that turns click, dismiss and show into onAdClicked, onAdClosed
 * and onAdShowed on the request's adListener. Errors from either request reach the callback with
 * the SDK's code and message.
 */
package toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsupport.ActivityUtil;
import adsupport.AdConfig;

public class ToutiaoInteractionLoader extends BaseToutiaoLoader {
    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);
        AdConfig adConfig = request.getLoadParams().adConfig;
        if (adConfig != null && adConfig.isInteractionExpress()) {
            loadExpressInteraction(context, adSlot, request, callback);
        } else {
            loadInteraction(context, adSlot, request, callback);
        }
    }

    public final void loadExpressInteraction(
            final Context context,
            AdSlot.Builder adSlot,
            final AdRequest request,
            final AdLoadCallback callback) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(context);

        // The express result is copied and passed on with no listener attached, so this class
        // forwards no express show or click events.
        mTTAdNative.loadInteractionExpressAd(adSlot.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onFail(i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                callback.onSuccess(new ArrayList<>(list));
            }
        });
    }

    public final void loadInteraction(
            final Context context,
            AdSlot.Builder adSlot,
            final AdRequest request,
            final AdLoadCallback callback) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(context);

        mTTAdNative.loadInteractionAd(adSlot.build(), new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onFail(i, s);
            }

            @Override
            public void onInteractionAdLoad(final TTInteractionAd ad) {
                // Dismiss maps to onAdClosed; each handler passes the TTInteractionAd itself as
                // the ad data and reads adListener from the request at event time.
                ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        Object adData = ad;
                        request.getLoadParams().adListener.onAdClicked(adData);
                    }

                    @Override
                    public void onAdDismiss() {
                        Object adData = ad;
                        request.getLoadParams().adListener.onAdClosed(adData);
                    }

                    @Override
                    public void onAdShow() {
                        Object adData = ad;
                        request.getLoadParams().adListener.onAdShowed(adData);
                    }
                });
                // The single ad goes out in a one-element list only after its listener is in
                // place.
                callback.onSuccess(Arrays.asList(ad));
            }
        });
    }
}
