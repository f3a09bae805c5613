/*
 * Process-wide singleton that holds the ad SDK's AdParams once they are set, and exposes through
 * Config the server address and product key that the SDK requests read. It also declares the
 * listener interfaces that loaders use to report show, click, close, video completion and skip.
 */
package adsdk;

import app.config.AppInfo;
import com.cs.bd.ad.params.AdParams;

/**
 * Holds the ad SDK's parameters once it is initialised, and the listener types through which the
 * network loaders report an ad's show, click and close.
 */
public final class AdEventDispatcher {
    private static final AdEventDispatcher INSTANCE = new AdEventDispatcher();

    /**
     * Volatile because it may be read on threads other than the one that sets it.
     */
    private volatile AdParams adParams;

    /** The SDK's server and product key, read by its requests. */
    public final Config config = new Config();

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

    public Config getConfig() {
        return config;
    }

    public final class Config {
        /** The SDK's services answer on the statistics server group. */
        public String getServerUrl() {
            return AppInfo.INSTANCE.getStatsDomain();
        }

        /** The product the SDK was started for; null before it is started. */
        public String getProdKey() {
            // Read once into a local, so the null check and the call see the same value even if
            // setAdParams runs in between.
            AdParams params = adParams;
            return params != null ? params.getProductId() : null;
        }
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
