/* Stand-in for the Pangle (Toutiao) ad SDK, which is not served: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** render() hands back its view as rendered; the view reports show when attached to a window. */
public class TTNativeExpressAd {
    private final View expressView;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) {
        expressView = new View(context);
        expressView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (listener != null) {
                    listener.onAdShow(view, 1);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (listener != null) {
            // Reports success at once with the view's current size, 0 by 0 until laid out, and
            // never calls onRenderFail; Pangle renders asynchronously.
            listener.onRenderSuccess(expressView, expressView.getWidth(), expressView.getHeight());
        }
    }
}
