/*
 * Application entry that runs startup in two stages. onCreate always calls initEarlySdks, which
 * installs the crash handler and sets up MMKV, the HTTP context, mock page registration and the
 * config module. It then calls initSdksOnce only when AppPrefs reports the privacy terms accepted.
 * initSdksOnce is public and must run on the main thread, and the initialized flag turns every
 * call after the first into a no-op.
 */
package com.video.ritmo

import android.content.Context
import androidx.annotation.MainThread
import androidx.lifecycle.ProcessLifecycleOwner
import abtest.AbConfigManager
import app.ads2.AdSdkManager
import app.analytics.Analytics
import app.buy.BuySdkManager
import app.filter.type.AppPrefs
import logging.Logger
import app.media.ThreadUtils
import app.media.logCurrentClass
import app.support.CrashHandler
import app.wxpay.WeChatPayHelper
import com.tencent.bugly.crashreport.CrashReport
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.common.ad.HotSplashAdScheduler
import com.video.ritmo.common.pay.PayOrderQueryManager
import com.video.ritmo.libhttp.http.HttpClient
import config.ConfigModule
import com.video.ritmo.base.mock.MockPageLifecycle
import process.ProcessUtils
import sdkinit.SdkInitializer

class RitmoApp : BaseApp() {
    /**
     * Guard for initSdksOnce, read and written only on the main thread; once set to true it never
     * goes back to false.
     */
    var initialized = false

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    @MainThread
    fun initSdksOnce() {
        ThreadUtils.assertMainThread()
        if (initialized) return
        // Set before the calls below, so if one of them throws, a later call returns early and
        // does not retry.
        initialized = true

        AppPrefs.loadPrefs()
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        Analytics.init(this)
        BuySdkManager.init(this)
        AbConfigManager.load()
        PayOrderQueryManager.initialize()
        WeChatPayHelper.registerApp(this)
        AdSdkManager.init(this)
        // Registered on the process lifecycle, so the scheduler sees app-wide foreground and
        // background events rather than those of one activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(HotSplashAdScheduler())
        logCurrentClass(this, "初始化其余sdk...")
    }

    /**
     * 早期初始化：崩溃捕获、MMKV、网络等。
     */
    fun initEarlySdks() {
        // 设置自定义的全局崩溃捕获
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()))
        // 初始化 MMKV
        MmkvUtils.initialize(this)
        // 设置 http 请求的 Application Context
        HttpClient.setAppContext(this)
        MockPageLifecycle.register(this, false)
        // 初始化配置模块
        SdkInitializer.init(
            SdkInitializer.Builder(this)
                .addModule(ConfigModule())
                .build()
        )
    }

    override fun onCreate() {
        super.onCreate()
        initEarlySdks()
        if (AppPrefs.isPrivacyAccepted()) {
            initSdksOnce()
        }
        if (Logger.isEnabled()) {
            logCurrentClass(this, "initApp from process:${ProcessUtils.getProcessName(this)}")
        }
    }
}
