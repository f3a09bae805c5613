/* Stand-in for the Pangle (Toutiao) ad SDK, which is not served: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers every load with "no fill" (code 20001) unless a test has called {@link #setFill}; a
 * filled reward ad verifies its reward only after {@link #setRewardVerify}.
 */
public class TTAdNative {
    public static final int ERROR_NO_FILL = 20001;

    private static volatile boolean fill;
    private static volatile boolean rewardVerify;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public static void setFill(boolean filled) {
        fill = filled;
    }

    public static void setRewardVerify(boolean verified) {
        rewardVerify = verified;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }

    private static boolean noFill(NoFill listener) {
        if (fill) {
            return false;
        }
        listener.onError(ERROR_NO_FILL, "no fill");
        return true;
    }

    private interface NoFill {
        void onError(int code, String message);
    }

    /**
     * Puts the same ad object in the list max(1, adCount) times, where Pangle returns separate
     * ads.
     */
    private <T> List<T> fillList(AdSlot slot, T ad) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
            ads.add(ad);
        }
        return ads;
    }

    private List<TTNativeExpressAd> expressAds(AdSlot slot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
            ads.add(new TTNativeExpressAd(context));
        }
        return ads;
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        // Calls back at once on the caller's thread, where Pangle loads over the network and
        // answers later; the slot only sets how many ads come back, max(1, adCount).
        if (!noFill(listener::onError)) listener.onNativeExpressAdLoad(expressAds(slot));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    /**
     * The slot is ignored here and in the interaction and splash loads.
     */
    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        if (!noFill(listener::onError)) listener.onBannerAdLoad(new TTBannerAd());
    }

    public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
        if (!noFill(listener::onError)) listener.onInteractionAdLoad(new TTInteractionAd());
    }

    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        if (!noFill(listener::onError)) listener.onNativeAdLoad(fillList(slot, new TTNativeAd()));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (!noFill(listener::onError)) listener.onFeedAdLoad(fillList(slot, new TTFeedAd()));
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        if (!noFill(listener::onError)) listener.onDrawFeedAdLoad(fillList(slot, new TTDrawFeedAd()));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (noFill(listener::onError)) return;
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        listener.onFullScreenVideoAdLoad(ad);
        // Reports load and both cached callbacks at once, with no video downloaded.
        listener.onFullScreenVideoCached();
        listener.onFullScreenVideoCached(ad);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (!noFill(listener::onError)) listener.onRewardVideoAdLoad(new TTRewardVideoAd(rewardVerify, slot));
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        if (!noFill(listener::onError)) listener.onSplashAdLoad(new TTSplashAd(context));
    }
}
