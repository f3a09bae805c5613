/*
 * Takes the successful AdController.AdResult list from renderAllNativeExpressAds and reports the
 * ads and their views through AdInfo.notifyAdInfoFinish on the UI thread. An empty list is logged
 * and throws NullPointerException.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import adinfo.AdInfoBase
import logging.Logger
import x2.AdInfo
import x2.ThreadUtils

class AdInfoFinishRenderAction(
    private val listener: AdInfo,
    private val adInfo: AdInfoBase,
    private val adType: Int,
    private val adViewList: List<View>
) : (List<AdController.AdResult>) -> Unit {
    override fun invoke(result: List<AdController.AdResult>) {
        when {
            result.isEmpty() -> {
                Logger.d("AdController", "renderNativeExpressAd fail")
                throw NullPointerException()
            }
            else -> {
                Logger.d("AdController", "renderNativeExpressAd success")
                val adList = ArrayList<TTNativeExpressAd>().apply {
                }
                // One pass fills both lists, so index i of adList and index i of viewList come
                // from the same result. res.view!! throws if a result has a null view.
                val viewList = ArrayList<View>().apply {
                    result.forEach { res ->
                        adList += res.adObj
                        add(res.view!!)
                    }
                }
                ThreadUtils.runOnUiThread {
                    AdInfo.notifyAdInfoFinish(
                        listener, adInfo, adList, adType, adViewList, viewList
                    )
                }
            }
        }
    }
}
