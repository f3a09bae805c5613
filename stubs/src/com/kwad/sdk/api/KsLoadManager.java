/* Stand-in for the Kuaishou ad SDK, which is not served: only the members the app calls. */
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Answers every load with no fill (code 40003) unless a test has called {@link #setFill}.
 */
public class KsLoadManager {
    public static final int ERROR_NO_FILL = 40003;

    private static volatile boolean fill;

    public static void setFill(boolean filled) {
        fill = filled;
    }

    public interface DrawAdListener {
        void onError(int code, String message);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onRequestResult(int count);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRequestResult(int count);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String message);

        void onRequestResult(int count);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private static <T> List<T> ads(KsScene scene, Supplier<T> create) {
        List<T> ads = new ArrayList<>();
        // Returns exactly max(1, adNum) new ads, so an adNum of 0 or below still yields one.
        for (int i = 0; i < Math.max(1, scene.adNum); i++) {
            ads.add(create.get());
        }
        return ads;
    }

    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        // Answers at once on the caller's thread, where the Kuaishou SDK fetches ads and calls
        // back later; the position id is ignored.
        if (fill) listener.onDrawAdLoad(ads(scene, KsDrawAd::new));
        else listener.onError(ERROR_NO_FILL, "no fill");
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        if (fill) listener.onFeedAdLoad(ads(scene, KsFeedAd::new));
        else listener.onError(ERROR_NO_FILL, "no fill");
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        if (!fill) {
            listener.onError(ERROR_NO_FILL, "no fill");
            return;
        }
        List<KsFullScreenVideoAd> ads = ads(scene, KsFullScreenVideoAd::new);
        listener.onRequestResult(ads.size());
        listener.onFullScreenVideoAdLoad(ads);
        listener.onFullScreenVideoResult(ads);
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        if (!fill) {
            listener.onError(ERROR_NO_FILL, "no fill");
            return;
        }
        List<KsRewardVideoAd> ads = ads(scene, KsRewardVideoAd::new);
        listener.onRequestResult(ads.size());
        listener.onRewardVideoAdLoad(ads);
        listener.onRewardVideoResult(ads);
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        if (!fill) {
            listener.onError(ERROR_NO_FILL, "no fill");
            return;
        }
        listener.onRequestResult(1);
        listener.onSplashScreenAdLoad(new KsSplashScreenAd());
    }
}
