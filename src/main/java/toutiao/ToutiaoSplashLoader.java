/*
 * Does the same bridging as the reward video loader, but for splash ads. A TTAdNative made on the
 * resolved context loads the built slot. Its listener answers the AdLoadCallback with either the
 * error code and message or a one-item list holding the splash ad.
 */
package toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.Arrays;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsupport.ActivityUtil;

/**
 * Loads one splash ad; its view is shown by the app's renderer.
 */
public class ToutiaoSplashLoader extends BaseToutiaoLoader {
    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);
        // A new TTAdNative is created for every load.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        adNative.loadSplashAd(adSlot.build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFail(code, message);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                callback.onSuccess(Arrays.asList(ad));
            }
        });
    }
}
