/*
 * Per-request slot settings, handed to the network loaders through AdRequest.LoadParams.
 */
package adsupport;

import com.bytedance.sdk.openadsdk.AdSlot;

/**
 * The app's own slot settings for a request: its slot, and whether banner, interstitial and draw
 * ads come as express (network-rendered) views.
 */
public class AdConfig {
    public final AdSlot adSlot;
    private final boolean express;

    public AdConfig(AdSlot adSlot, boolean express) {
        this.adSlot = adSlot;
        this.express = express;
    }

    /**
     * One express flag answers all three checks, so banner, interstitial and draw cannot differ
     * within one config.
     */
    public boolean isBannerExpress() {
        return express;
    }

    public boolean isInteractionExpress() {
        return express;
    }

    public boolean isDrawExpress() {
        return express;
    }
}
