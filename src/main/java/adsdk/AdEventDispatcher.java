package adsdk;

import com.cs.bd.ad.params.AdParams;

/**
 * Holds the ad SDK's parameters once it is initialised, and the listener types through which the
 * network loaders report an ad's show, click and close.
 */
public final class AdEventDispatcher {
    private static final AdEventDispatcher INSTANCE = new AdEventDispatcher();

    private volatile AdParams adParams;

    private AdEventDispatcher() {
    }

    public static AdEventDispatcher getInstance() {
        return INSTANCE;
    }

    /** Null until the SDK is initialised. */
    public AdParams getAdParams() {
        return adParams;
    }

    public void setAdParams(AdParams adParams) {
        this.adParams = adParams;
    }

    public interface AdListener {
        void onAdShowed(Object ad);

        void onAdClicked(Object ad);

        void onAdClosed(Object ad);
    }

    public interface VideoCompleteListener {
        void onVideoPlayFinish(Object ad);
    }

    public interface SkipListener {
        void onVideoSkipped(Object ad);
    }
}
