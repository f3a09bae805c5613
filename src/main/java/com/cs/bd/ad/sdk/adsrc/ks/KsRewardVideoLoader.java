/*
 * Requests reward video ads from the Ks ad SDK and forwards them to the AdLoadCallback. Only
 * onRewardVideoAdLoad and onError reach the caller, and a null list becomes an empty success.
 */
package com.cs.bd.ad.sdk.adsrc.ks;

import android.util.Log;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import adloader.AdLoadCallback;
import adloader.AdLoader;
import adloader.AdRequest;

public class KsRewardVideoLoader implements AdLoader {

    @Override
    public void load(AdRequest request, AdLoadCallback callback) {
        long ksPosId = Long.parseLong(request.getPosId());
        Log.i("load: ",""+ksPosId);
        // The scene carries only the position id, so the request's ad count has no effect on how
        // many ads are returned.
        KsScene scene = new KsScene.Builder(ksPosId).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd( scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int error, String message) {
                callback.onError(error, message);

            }

            // Left empty, as is onRewardVideoResult, so neither notification is forwarded to the
            // caller.
            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                callback.onSuccess(list == null ? new ArrayList<>() : new ArrayList<>(list));

            }
        });
    }
}
