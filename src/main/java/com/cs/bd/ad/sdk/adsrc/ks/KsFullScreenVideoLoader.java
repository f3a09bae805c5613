/*
 * Requests full-screen video ads from the Ks ad SDK for the request's position id and reports them
 * through the AdLoadCallback. Only the load and error callbacks reach the caller, and a null ad
 * list becomes an empty success.
 */
package com.cs.bd.ad.sdk.adsrc.ks;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;

public class KsFullScreenVideoLoader implements AdLoader {

    @Override
    public void load(AdRequest request, AdLoadCallback callback) {
        long ksPosId = Long.parseLong(request.getPosId());
        // No adNum is set, so the request's ad count is not used and the SDK chooses how many ads
        // to return.
        KsScene scene = new KsScene.Builder(ksPosId).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd( scene, new KsLoadManager.FullScreenVideoAdListener(){

            // Left empty, as is onRequestResult, so these intermediate notifications never reach
            // the caller. Success is reported only from onFullScreenVideoAdLoad.
            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {

            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                callback.onSuccess(list == null ? new ArrayList<>() : new ArrayList<>(list));

            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onError(int error, String message) {
                callback.onError(error, message);

            }
        });
    }
}
