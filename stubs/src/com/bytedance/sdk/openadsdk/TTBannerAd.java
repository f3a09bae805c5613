/* Stand-in for the Pangle (Toutiao) ad SDK, which is not served: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTBannerAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        // Kept but never called, so no show or click is ever reported.
        this.listener = listener;
    }
}
