/* Stand-in for the Pangle (Toutiao) ad SDK, which is not served: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** Its view reports show when attached to a window, then times out five seconds later. */
public class TTSplashAd {
    private final View splashView;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        splashView = new View(context);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (listener == null) {
                    return;
                }
                listener.onAdShow(view, 1);
                // Times out five seconds after each attach whatever the user does; onAdClicked and
                // onAdSkip are never called.
                view.postDelayed(() -> listener.onAdTimeOver(), 5000);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
