/*
 * Decides on and shows the cold-start splash ad. loadColdSplashConfig picks the first-launch or
 * later-launch slot from a persisted MMKV flag, then observes AbConfigManager's LiveData. Each
 * response goes to onAbConfigReceived, which sets splashAdEnabled when the matching slot is
 * enabled and asks AdControlManager to load it. showSplashAd reads that shared state and either
 * renders the acquired ad or runs the callback at once, so it can only show an ad after the config
 * has arrived.
 */
package com.video.ritmo.common.ad

import abtest.AbConfigManager
import abtest.AbConfigType
import app.ad.AdRequest
import app.ads2.AdShowCounter
import app.analytics.ColdStartAbLogger
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.mirezo.ad.AdControlManager
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.common.ab.AbConfigResponse
import app.media.logCurrentClass

/**
 * 冷启动广告调度器
 * 管理冷启动时的广告加载和展示
 */
class ColdSplashAdScheduler {
    
    private var splashAdEnabled = false
    private var currentSplashAdSlot = Ads.COLD_FIRST_SPLASH
    
    /**
     * 加载冷启动广告配置
     * 根据是否首次冷启动选择不同的广告位
     */
    fun loadColdSplashConfig(activity: AppCompatActivity) {
        // A launch counts as first only while the key is absent; the key is written right away, so
        // the next launch takes the non-first slot even if no ad loaded this time.
        val isFirstColdStart = !MmkvUtils.containsKey("has_load_first_ad")
        if (isFirstColdStart) {
            MmkvUtils.putBoolean("has_load_first_ad", true)
            currentSplashAdSlot = Ads.COLD_FIRST_SPLASH
        } else {
            currentSplashAdSlot = Ads.COLD_NFIRST_SPLASH
        }
        
        if (isFirstColdStart) {
            ColdStartAbLogger.logFirstColdAbRequest()
        }
        
        // 观察AB配置响应
        AbConfigManager.responseLiveData.observe(activity) { response ->
            onAbConfigReceived(isFirstColdStart, activity, response)
        }
    }
    
    /**
     * Runs for each response the observer receives while the activity's lifecycle allows it;
     * splashAdEnabled is only ever set to true here, never back to false.
     */
    private fun onAbConfigReceived(
        isFirstColdStart: Boolean,
        activity: AppCompatActivity,
        response: AbConfigResponse
    ) {
        // 解析AB配置
        val configList = AbConfigManager.parseConfigs(
            response,
            AbConfigType.adConfigType()
        ) ?: emptyList()
        
        logCurrentClass(this, "广告AB配置:$configList")
        
        if (isFirstColdStart) {
            if (AdShowCounter.run { configList.isConfigEnabled(Ads.COLD_FIRST_SPLASH) }) {
                splashAdEnabled = true
                logCurrentClass(this, "首次冷启动AB配置开启")
            }
        } else {
            if (AdShowCounter.run { configList.isConfigEnabled(Ads.COLD_NFIRST_SPLASH) }) {
                splashAdEnabled = true
                logCurrentClass(this, "非首次冷启动AB配置开启")
            }
        }
        
        if (isFirstColdStart) {
            ColdStartAbLogger.logFirstColdAbResponse(splashAdEnabled)
        }
        
        // 如果广告开启，触发加载
        if (splashAdEnabled) {
            logCurrentClass(this, "加载冷启动广告...")
            AdControlManager.loadAd(
                activity,
                AdRequest(currentSplashAdSlot)
            )
        }
    }
    
    /**
     * 展示冷启动广告
     */
    fun showSplashAd(activity: AppCompatActivity, afterAdCallback: () -> Unit) {
        // If no config has arrived yet, or it left the slot disabled, the caller continues
        // immediately.
        if (!splashAdEnabled) {
            afterAdCallback()
            return
        }
        
        val ad = AdControlManager.acquireAd(currentSplashAdSlot)
        
        if (ad == null) {
            afterAdCallback()
            return
        }
        
        // The ad is drawn over the window's root view, and afterAdCallback runs only when the
        // renderer reports close.
        val container = activity.window.decorView as FrameLayout
        ad.adRenderer.render(
            activity,
            container,
            onClose = { afterAdCallback() }
        )
    }
}
