/*
 * Loads draw ads from the Ks ad SDK for one request and passes the outcome to the shared
 * AdLoadCallback. The SDK's list is copied into a fresh ArrayList, so a null result reaches the
 * caller as an empty success rather than as an error.
 */
package com.cs.bd.ad.sdk.adsrc.ks;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;

public class KsDrawAdLoader implements AdLoader {

    @Override
    public void load(AdRequest request, AdLoadCallback callback) {
        // A position id that is not a plain number makes parseLong throw NumberFormatException out
        // of load, before any callback fires.
        long ksPosId = Long.parseLong(request.getPosId());
        // Caps the count at 5: a request for 8 asks the SDK for 5, while a request for 3 stays 3.
        int adNum = Math.min(request.getAdCount(), 5);
        KsScene scene = new KsScene.Builder(ksPosId).adNum(adNum).build();
        KsAdSDK.getLoadManager().loadDrawAd( scene, new KsLoadManager.DrawAdListener(){

            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                callback.onSuccess(list == null ? new ArrayList<>() : new ArrayList<>(list));

            }

            @Override
            public void onError(int error, String message) {
                callback.onError(error, message);

            }
        });
    }
}
