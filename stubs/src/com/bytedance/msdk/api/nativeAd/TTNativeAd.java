/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.nativeAd;

import com.bytedance.msdk.api.TTAdDislike;

public class TTNativeAd {
    private TTNativeAdListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    /**
     * Always empty text here, where GroMore gives the loaded ad's title.
     */
    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public void setTTNativeAdListener(TTNativeAdListener listener) {
        this.listener = listener;
    }

    public void setDislikeDialog(TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }
}
