/*
 * Loads the hot-start splash ad when the app stops and opens HotSplashActivity to show it on a
 * later resume. The init block registers for activity callbacks, which are used only to keep a
 * weak reference to the most recently resumed activity. onStateChanged drives the flow. ON_STOP
 * calls loadHotSplashAd, which checks the exit state, the current screen, the AB config and a
 * 60-second gap before requesting the ad. ON_RESUME calls showHotSplashAd, which rechecks the
 * screen, the enabled flag and ad readiness.
 */
package com.video.ritmo.common.ad

import abtest.AbConfigManager
import abtest.AbConfigType
import app.ad.AdRequest
import app.ads2.AdShowCounter
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mirezo.ad.AdControlManager
import com.video.ritmo.base.utils.startActivityOf
import com.video.ritmo.ui.splash.HotSplashActivity
import com.video.ritmo.ui.splash.SplashActivity
import app.context.getApplication
import app.media.logCurrentClass
import app.filter.type.AppPrefs
import java.lang.ref.WeakReference

/**
 * 热启动广告调度器
 * 管理热启动广告的加载和展示
 */
class HotSplashAdScheduler : LifecycleEventObserver, Application.ActivityLifecycleCallbacks {
    
    private var hotSplashEnabled = false
    private var lastShowTime = 0L
    /**
     * Held weakly so a finished activity can be collected; get() then returns null.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Only the first ON_RESUME received is skipped; every later one tries to show the ad.
     */
    private var skipNextResume = true // 跳过第一次ON_RESUME
    
    init {
        // 注册Activity生命周期监听
        getApplication().registerActivityLifecycleCallbacks(this)
    }
    
    /**
     * 加载热启动广告
     * 检查前置条件 → 检查AB配置 → 加载广告
     */
    fun loadHotSplashAd() {
        // 检查前置条件
        if (AppPrefs.isExit()) {
            logCurrentClass(this, "退出APP不加载热开屏广告")
            return
        }
        
        if (currentActivity?.get() is SplashActivity) {
            logCurrentClass(this, "开屏页面不加载热开屏广告")
            return
        }
        
        // 检查AB配置
        val configList = AbConfigManager.getConfigs(AbConfigType.adConfigType())
        // A null config list skips the check; hotSplashEnabled is only set to true here and is
        // never cleared by this class.
        if (configList != null && AdShowCounter.run { configList.isConfigEnabled(Ads.HOT_SPLASH) }) {
            logCurrentClass(this, "热启动AB配置开启")
            hotSplashEnabled = true
        }
        
        if (hotSplashEnabled) {
            // 检查请求间隔（最小60秒）
            if (System.currentTimeMillis() - lastShowTime < 60000) {
                logCurrentClass(this, "间隔时间不足60s, 不加载热开屏")
                return
            }
            lastShowTime = System.currentTimeMillis()
            
            // 加载广告
            AdControlManager.loadAd(
                getApplication(),
                AdRequest(Ads.HOT_SPLASH)
            )
        } else {
            logCurrentClass(this, "热开屏配置关闭")
        }
    }
    
    /**
     * 展示热启动广告
     * 跳转到HotSplashActivity
     */
    fun showHotSplashAd() {
        logCurrentClass(this, "invoke show hot splash ad")
        
        // The cast yields null both when the reference was cleared and when the resumed activity
        // is not an AppCompatActivity.
        val activity = currentActivity?.get() as? AppCompatActivity
        if (activity == null) {
            logCurrentClass(this, "Activity is NULL!")
            return
        }
        
        if (activity is SplashActivity) {
            logCurrentClass(this, "开屏页面不展示热开屏广告")
            return
        }
        
        if (!hotSplashEnabled) {
            logCurrentClass(this, "热启动开屏配置被关闭")
            return
        }
        
        if (!AdControlManager.isAdReady(Ads.HOT_SPLASH)) {
            logCurrentClass(this, "热启动开屏尚未加载完毕")
            return
        }
        
        // Showing the ad is left to HotSplashActivity; this class only launches it from the
        // current activity.
        HotSplashActivity::class.java.startActivityOf(activity)
    }
    
    // LifecycleEventObserver实现
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        logCurrentClass(this, "state:$event")
        
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                // 加载广告
                loadHotSplashAd()
            }
            Lifecycle.Event.ON_RESUME -> {
                // 展示广告（跳过第一次）
                if (skipNextResume) {
                    skipNextResume = false
                } else {
                    showHotSplashAd()
                }
            }
            else -> {}
        }
    }
    
    // ActivityLifecycleCallbacks实现
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    /**
     * Updated on every resume, so showHotSplashAd starts from whichever activity came to the
     * foreground last.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
