/*
 * Reacts to a success flag from an SDK readiness step: on true it calls AdInfo.notifyAdInfoFinish
 * on the UI thread with null for the rendered views.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import adinfo.AdInfoBase
import logging.Logger
import x2.AdInfo
import x2.ThreadUtils

class AdInfoFinishSdkAction(
    private val listener: AdInfo,
    private val adInfo: AdInfoBase,
    private val adList: Any,
    private val adType: Int,
    private val adViewList: List<View>
) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        Logger.d("AdController", "readyMSdkTTInterstitialAd $isSuccess")
        // Short-circuit or, so the throw is reached only when isSuccess is false.
        isSuccess || throw NullPointerException()
        ThreadUtils.runOnUiThread {
            AdInfo.notifyAdInfoFinish(
                listener, adInfo, adList, adType, adViewList, null
            )
        }
    }
}
