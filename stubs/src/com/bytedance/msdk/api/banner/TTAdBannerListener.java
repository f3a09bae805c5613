/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.banner;

public interface TTAdBannerListener {
    void onAdClicked();

    void onAdShow();

    void onAdClosed();
}
