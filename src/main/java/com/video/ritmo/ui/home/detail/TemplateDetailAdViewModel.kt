package com.video.ritmo.ui.home.detail

import app.ad.AdHolder
import app.ad.AdRequest
import app.ads2.AdShowCounter
import app.ads2.AdState
import android.app.Application
import android.util.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.billing.PayChecker
import com.mirezo.ad.AdControlManager
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import java.util.LinkedList

class TemplateDetailAdViewModel(app: Application) : AndroidViewModel(app) {
    val adLiveData = MutableLiveData<AdHolder>()
    private val adPool: LinkedList<AdHolder> = LinkedList()
    private val adsByPosition = ArrayMap<Int, AdHolder>()
    /** The pages the screen shows, ad slots included, kept for a recreated screen. */
    var pages: ArrayList<Any>? = null

    fun insertAds(cpos: Int, list: ArrayList<GeniusMenuDetailResp>): ArrayList<Any> {
        // Inserts the remaining flow ad slots after [cpos], spaced by the configured show limit.

        val data = ArrayList<Any>(list)

        if (PayChecker.isPayBlocked()) {
            return data
        }
        val config = AdShowCounter.findConfigFromAb(Ads.INFO_FLOW) ?: return data
        if (!config.isEnabled) {
            return data
        }
        // At most 3 flow ads are allowed in total. The slots left are 3 minus the ads already
        // shown.
        var maxShow = 3
        val showed = AdShowCounter.getFlowShowCount()
        maxShow -= showed
        if (maxShow <= 0) return data
        data.clear()
        var remainingAds = maxShow
        val total = maxShow + list.size
        val origin = list.iterator()
        var currentOrigin = showed
        // nextAdOffset is the offset from cpos of the next ad slot, minus the pages already counted
        // in AdState.count, and is never less than 1. For example, with cpos 2, count 1 and a show
        // limit of 4, the offset is 3, so the first ad lands at index 5. A next limit of 4 puts
        // the second ad at 9.
        var nextAdOffset = if (AdState.enabled) {
            AdShowCounter.computeShowLimit(currentOrigin + 1) - AdState.count
        } else {
            AdShowCounter.computeShowLimit(1) - AdState.count
        }
        if (nextAdOffset <= 0) nextAdOffset = 1
        for (i in 0 until total) {
            if (i <= cpos || i - cpos != nextAdOffset || remainingAds <= 0) {
                // Once the originals run out, the remaining indices add nothing, so trailing ad
                // slots are dropped.
                if (origin.hasNext()) {
                    data.add(origin.next())
                }
            } else {
                remainingAds--
                currentOrigin += 1
                nextAdOffset += if (AdState.enabled) {
                    AdShowCounter.computeShowLimit(currentOrigin + 1)
                } else {
                    AdShowCounter.computeShowLimit(maxShow - remainingAds + 1)
                }
                // The slot records its index i in the returned list.
                data.add(AdPageData(i))
            }
        }
        // Request an ad when ad slots were inserted
        if (data.size - list.size > 0) {
            // There is one request per call, made only if a slot was inserted. The pool fills only
            // when the ad renders.
            requestAd()
        }
        // Later calls size the first gap from the running ad count instead of computeShowLimit(1).
        AdState.enabled = true
        return data
    }

    fun takeAd(position: Int): AdHolder? {
        // Revisiting a page reuses its ad instead of taking a new one from the pool.
        if (adsByPosition[position] != null) { // Resume to bind ads
            return adsByPosition[position]
        }
        if (adPool.isEmpty()) return null
        // The oldest rendered ad is handed out first.
        val ad = adPool.pop()
        adsByPosition[position] = ad
        return ad
    }

    private fun requestAd() {
        if (PayChecker.isPayBlocked()) {
            return
        }
        val config = AdShowCounter.findConfigFromAb(Ads.INFO_FLOW) ?: return
        if (!config.isEnabled) {
            return
        }
        var max = 3
        max -= AdShowCounter.getFlowShowCount()
        if (max <= 0) return
        AdControlManager.loadAd(getApplication(), AdRequest(
            adDescriptor = Ads.INFO_FLOW,
            enabled = false,
            onLoaded = {
                adPool.add(it)
            },
            onLoadFailed = {}, onShown = {}))
    }

    fun resetCounter() {
        AdState.count = 0
    }

    fun preloadAd(pos: Int) {
        // The show is counted and a replacement requested only for a page without an ad while one
        // is ready.
        if (adsByPosition[pos] == null && !adPool.isEmpty()) {
            AdShowCounter.incrementFlowShowCount()
            requestAd()
        }
    }

    fun incrementCounter() {
        AdState.count += 1
    }

}
