/*
 * Requests native express ads for the slot prepared by BaseToutiaoLoader.load, using a TTAdNative
 * created on the context ActivityUtil resolves from the request. SDK errors pass to the
 * AdLoadCallback unchanged, and loaded ads arrive there as a new ArrayList copy. No render or
 * interaction listener is set.
 */
package toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsupport.ActivityUtil;

public class ToutiaoNativeExpressLoader extends BaseToutiaoLoader {
    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(context);

        // The slot here never carries a native ad type from load, since that branch applies only
        // to ToutiaoNativeLoader instances.
        mTTAdNative.loadNativeExpressAd(adSlot.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                callback.onFail(i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                callback.onSuccess(new ArrayList<>(list));
            }
        });
    }
}
