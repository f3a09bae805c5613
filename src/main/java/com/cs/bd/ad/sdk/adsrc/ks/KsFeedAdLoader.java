/*
 * Loads config feed ads from the Ks ad SDK at a width derived from the screen, then passes the ads
 * or the SDK error to the AdLoadCallback. A null ad list is reported as an empty success, and a
 * non-numeric position id throws NumberFormatException from parseLong before any request is made.
 */
package com.cs.bd.ad.sdk.adsrc.ks;

import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;
import adsdk.AppContext;
import screen.ScreenUtil;
import logging.Logger;

public class KsFeedAdLoader implements AdLoader {

    @Override
    public void load(AdRequest request, AdLoadCallback callback) {

        long ksPosId = Long.parseLong(request.getPosId());
        Logger.info("KSNativeExpressAdSelfLoader","加载id"+ksPosId);
        // The application context, not an Activity, is enough here because it is only used to
        // measure the screen.
        Context context = AppContext.getContext();
        // Width is the screen width minus ScreenUtil.dp2px(36.0F). Unlike the draw loader, the
        // requested count is passed through without a cap.
        KsScene scene = new KsScene.Builder(ksPosId)
                .width(ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(36.0F))
                .adNum(request.getAdCount())
                .build();
        KsAdSDK.getLoadManager().loadConfigFeedAd( scene, new KsLoadManager.FeedAdListener(){

            @Override
            public void onError(int error, String message) {
                callback.onError(error, message);

            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                callback.onSuccess(list == null ? new ArrayList<>() : new ArrayList<>(list));

            }
        });
    }
}
