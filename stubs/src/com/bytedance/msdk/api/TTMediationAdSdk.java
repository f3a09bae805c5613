/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration counts as loaded once initialize ran; callbacks registered before then run at
 * that point. Loads answer no fill unless a test has called {@link #setFill}.
 */
public final class TTMediationAdSdk {
    private static boolean configLoaded;
    private static boolean fill;
    private static final List<TTSettingConfigCallback> pending = new ArrayList<>();

    private TTMediationAdSdk() {
    }

    public static void setFill(boolean filled) {
        fill = filled;
    }

    public static boolean isFill() {
        return fill;
    }

    public static void initialize(Context context, TTAdConfig config) {
        List<TTSettingConfigCallback> callbacks;
        synchronized (pending) {
            configLoaded = true;
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (TTSettingConfigCallback callback : callbacks) {
            callback.configLoad();
        }
    }

    public static boolean configLoadSuccess() {
        synchronized (pending) {
            return configLoaded;
        }
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        synchronized (pending) {
            if (!configLoaded) {
                pending.add(callback);
                return;
            }
        }
        callback.configLoad();
    }
}
