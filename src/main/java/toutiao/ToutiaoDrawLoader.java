/*
 * Loads draw-feed ads from the slot prepared by BaseToutiaoLoader.load. It uses the express draw
 * request when the request's AdConfig reports isDrawExpress, and the plain draw request otherwise,
 * including when no AdConfig is set. Both paths forward SDK errors unchanged and pass loaded ads
 * to the callback as a fresh ArrayList; no interaction listeners are attached.
 */
package toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdRequest;
import adsupport.ActivityUtil;
import adsupport.AdConfig;

public class ToutiaoDrawLoader extends BaseToutiaoLoader {

    @Override
    public void startLoad(AdSlot.Builder adSlot, final AdRequest request, final AdLoadCallback callback) {
        Context context = ActivityUtil.resolveContext(request.getLoadParams().context);

        final AdConfig subAdConfig = request.getLoadParams().adConfig;
        if (subAdConfig != null && subAdConfig.isDrawExpress()) {
            loadExpressDraw(context, adSlot, request, callback);
        } else {
            loadDraw(context, adSlot, request, callback);
        }

    }

    public final void loadExpressDraw(
            final Context context,
            AdSlot.Builder adSlot,
            final AdRequest request,
            final AdLoadCallback callback) {
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);


        // adSlot.build() runs here, so changes made to the builder after startLoad returns have no
        // effect on this request.
        mTTAdNative.loadExpressDrawFeedAd(adSlot.build(), new TTAdNative.NativeExpressAdListener() {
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

    public final void loadDraw(
            final Context context,
            AdSlot.Builder adSlot,
            final AdRequest request,
            final AdLoadCallback callback) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mTTAdNative.loadDrawFeedAd(adSlot.build(), new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                // Copying into a new ArrayList separates the callback's list from the list object
                // the SDK delivered.
                callback.onSuccess(new ArrayList<>(list));
            }

            @Override
            public void onError(int i, String s) {
                callback.onFail(i, s);
            }
        });

    }


}
