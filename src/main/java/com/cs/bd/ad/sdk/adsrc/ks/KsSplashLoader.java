/*
 * Requests one splash screen ad from the Ks ad SDK and reports it to the AdLoadCallback, wrapped
 * as a one-element list.
 */
package com.cs.bd.ad.sdk.adsrc.ks;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.Arrays;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;

public class KsSplashLoader implements AdLoader {

    @Override
    public void load(AdRequest request, AdLoadCallback callback) {
        long ksPosId = Long.parseLong(request.getPosId());
        // Fixed at 1 whatever the request asks for, because a single splash ad is delivered.
        int adNum = 1;
        KsScene scene = new KsScene.Builder(ksPosId).adNum(adNum).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd( scene, new KsLoadManager.SplashScreenAdListener(){
            @Override
            public void onError(int error, String message) {
                callback.onError(error, message);

            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                // Arrays.asList gives a fixed-size list. A null ad arrives as a one-element list
                // that holds null, not as an empty list.
                callback.onSuccess(Arrays.asList(ksSplashScreenAd));

            }
        });
    }
}
