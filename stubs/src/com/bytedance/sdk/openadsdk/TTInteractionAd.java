/* Stand-in for the Pangle (Toutiao) ad SDK, which is not served: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Showing it reports show and then dismiss. */
public class TTInteractionAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdDismiss();

        void onAdShow();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        // Reports show then dismiss at once; nothing is displayed.
        if (listener != null) {
            listener.onAdShow();
            listener.onAdDismiss();
        }
    }
}
