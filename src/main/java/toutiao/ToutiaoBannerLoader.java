/*
 * Loads banner ads from the slot that BaseToutiaoLoader.load has built. startLoad resolves a
 * context through ActivityUtil. It uses the express request when the request's AdConfig reports
 * isBannerExpress, and the normal banner request otherwise, including when no AdConfig is given.
 * Both paths report through the AdLoadCallback, and the normal path also attaches click and show
 * listeners that forward to the request's adListener.
 */
package toutiao;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsupport.ActivityUtil;
import adsupport.AdConfig;
import logging.Logger;

public class ToutiaoBannerLoader extends BaseToutiaoLoader {

    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);

        final AdConfig subAdConfig = request.getLoadParams().adConfig;
        if (subAdConfig != null && subAdConfig.isBannerExpress()) {
            Logger.info("ttad", "TTBannerLoader.startLoad: " + request.getPosId() + ", loadExpress");
            loadExpressBanner(context, adSlot, request, callback);

        } else {
            Logger.info("ttad", "TTBannerLoader.startLoad: " + request.getPosId() + ", loadNormal");
            loadNormalBanner(context, adSlot, request, callback);
        }
    }

    public final void loadExpressBanner(
            final Context context,
            AdSlot.Builder adSlot,
            final AdRequest request,
            final AdLoadCallback callback) {

        // A new TTAdNative is created for every load on the resolved context; load has already
        // returned early if getAdManager gave null.
        TTAdNative adManager = TTAdSdk.getAdManager().createAdNative(context);
        adManager.loadBannerExpressAd(adSlot.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onFail(i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // The SDK's list is copied into a new ArrayList before it is passed on, so the
                // callback holds its own list.
                callback.onSuccess(new ArrayList<>(list));
            }
        });
    }

    public final void loadNormalBanner(
            final Context context,
            final AdSlot.Builder adSlot,
            final AdRequest request,
            final AdLoadCallback callback) {
        TTAdNative adManager = TTAdSdk.getAdManager().createAdNative(context);
        adManager.loadBannerAd(adSlot.build(), new TTAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // The listeners are attached before onSuccess hands the ad out. Each passes the
                // TTBannerAd itself, typed as Object, to adListener, which is read from the
                // request when the event fires.
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Object adData = ad;
                        request.getLoadParams().adListener.onAdClicked(adData);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Object adData = ad;
                        request.getLoadParams().adListener.onAdShowed(adData);
                    }
                });
                // The single banner is wrapped in a fixed-size one-element list so it fits the
                // same list-based callback as the express path.
                callback.onSuccess(Arrays.asList(ad));
            }

            @Override
            public void onError(int i, String s) {
                // The SDK error code and message pass through unchanged.
                callback.onFail(i, s);
            }
        });
    }
}
