/*
 * Starts two ad SDKs and acts as the AdCallback that AdControlManager notifies through each ad's
 * life, turning those events into Analytics tracking and AppContext reports. init registers the
 * callback, starts TTAdSdk, then configures and starts the AppContext SDK. The TTAdSdk outcome
 * reaches observers through initStatus, posted from AdSdkInitCallback. Virtual ids may be replaced
 * by an AB config looked up through AdShowCounter, and shows of two interstitial slots raise
 * AdShowCounter's daily inner-ad count.
 */
package app.ads2

import adinfo.AdInfoBase
import adsdk.AppContext
import app.analytics.Analytics
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.ad.AdDescriptor
import app.billing.PayChecker
import app.context.getApplication
import app.filter.type.AppPrefs
import app.media.MediaSource
import app.media.logDebug
import app.config.AppInfo
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.mirezo.ad.AdControlManager
import com.video.ritmo.common.ad.Ads
import deviceid.IdManager
import resources.AdCallback
import resources.AdLogger

/**
 * 广告初始化、配置管理类
 */
object AdSdkManager : AdCallback {
    /**
     * SDK初始化状态
     */
    @JvmStatic
    val initStatus = MutableLiveData<Int>()

    /**
     * Callback registration happens first; TTAdSdk and then the AppContext SDK are started in that
     * order.
     */
    fun init(app: Application) {
        AdControlManager.setCallback(this)
        initTTSdk(app)
        initSdkParams(app)
    }

    fun initSdkParams(app: Context) {
        val gaId = IdManager.getInstance().goIdCached
        // The media source and the log flag are set on AppContext ahead of the initSdk call.
        AppContext.setMediaSource(MediaSource.getDefault())
        val params = com.cs.bd.ad.params.ClientParams(AppInfo.getChannel(), AppPrefs.getChannelFlag(), false)
        AppContext.setLogEnabled(false)
        // The version code goes in as its string form, e.g. 120 becomes "120".
        AppContext.initSdk(app, "com.video.ritmo", gaId, "UNABLE-TO-RETRIEVE", AppInfo.getVersionCode().toString(), params)
    }

    fun initTTSdk(app: Context) {
        val config = TTAdConfig.Builder()
            .appId("YOUR_TT_APP_ID")
            .useTextureView(false) // 是否使用TextureView控件播放视频
            .appName("锐剪")
            .titleBarTheme(1)
            // 是否允许SDK展示通知栏提示
            .allowShowNotify(true)
            // 是否显示SDK日志
            .debug(false)
            // 允许直接下载的网络类型
            .directDownloadNetworkType(4)
            // 穿山甲多进程开关
            .supportMultiProcess(false)
            // 是否启用异步初始化与加载
            .asyncInit(true)
            .build()
        // The outcome is delivered to AdSdkInitCallback, which posts it to initStatus.
        TTAdSdk.init(app, config, AdSdkInitCallback())
    }

    /**
     * Ads are off exactly when PayChecker.isPayBlocked() returns true (a subscriber, or the version
     * that hides payment), as the template-detail pages also read it.
     */
    override fun isAdEnabled(): Boolean {
        return !PayChecker.isPayBlocked()
    }

    override fun onAdStart(desc: AdDescriptor) {
        // 开始准备加载广告
        Analytics.track("t000_ads_motivate_request", virtualId = resolveVirtualId(desc).toString())
    }

    override fun onAdFailed(desc: AdDescriptor, failCode: Int) {
        // 广告失败
        Analytics.track("t000_ads_motivate_result", virtualId = resolveVirtualId(desc).toString(), isComplete = "2")
    }

    /**
     * Loads are neither tracked nor reported.
     */
    override fun onAdLoaded(desc: AdDescriptor, adInfo: Any?, isFilled: Boolean) {
    }

    override fun onAdCompleted(desc: AdDescriptor, adInfo: Any?, isFilled: Boolean) {
        // 广告完成
        if (adInfo !is AdInfoBase) return
        // result is "2" for a filled ad and "1" otherwise; firstOrNull().toString() gives the text
        // "null" when fbIds is empty. Unlike onAdStart, the id here is the module's
        // virtualModuleId.
        Analytics.track("t000_ads_motivate_result", result = if (isFilled) "2" else "1", virtualId = adInfo.moduleDataItemBean.virtualModuleId.toString(), isComplete = "1", fbId = adInfo.moduleDataItemBean.fbIds.firstOrNull().toString())
    }

    override fun resolveVirtualId(config: AdDescriptor): Int {
        // ab配置中有替换的虚拟id时优先使用
        val abConfig = AdShowCounter.findConfigFromAb(config)
        // A replaceId of 0 means no replacement: such a config falls through to config.virtualId,
        // while a replaceId of 5012 is logged and returned.
        if (abConfig != null && abConfig.replaceId != 0) {
            AdLogger.log(config, "虚拟id替换为ab配置:${abConfig.replaceId}")
            return abConfig.replaceId
        }
        // 使用原始的虚拟id
        return config.virtualId
    }

    override fun onAdShown(desc: AdDescriptor, adInfo: Any?) {
        if (adInfo !is AdInfoBase) return
        val app = getApplication()
        //获取模块数据
        val moduleData = adInfo.moduleDataItemBean
        //获取广告信息
        val adInfoList = adInfo.sdkAdSourceAdInfoBean.adViewList
        // Only the first adView entry is reported, with an empty trailing string; onAdClicked and
        // onReward follow the same pattern.
        AppContext.reportAdShown(app, moduleData, adInfoList.first(), "")
        // 广告数据上报
        val moduleId = adInfo.moduleDataItemBean.virtualModuleId.toString()
        Analytics.track("f000_ads_motivate", virtualId = moduleId, fbId = adInfo.moduleDataItemBean.fbIds.firstOrNull().toString())
        // 内层广告展示, 次数加一
        if (desc == Ads.SAVE_HOME_INTERSTITIAL || desc == Ads.PAY_CLOSE_INTERSTITIAL) {
            AdShowCounter.incrementInShowCount()
        }
    }

    override fun onAdClicked(desc: AdDescriptor, adInfo: Any?) {
        // 广告点击了
        if (adInfo !is AdInfoBase) return
        val app = getApplication()
        //获取模块数据
        val moduleData = adInfo.moduleDataItemBean
        //获取广告信息
        val adInfoList = adInfo.sdkAdSourceAdInfoBean.adViewList
        AppContext.reportAdClicked(app, moduleData, adInfoList.first(), "")
    }

    override fun onReward(desc: AdDescriptor, adInfo: Any?) {
        // 广告奖励回调
        if (adInfo !is AdInfoBase) return
        val app = getApplication()
        //获取模块数据
        val moduleData = adInfo.moduleDataItemBean
        //获取广告信息
        val adInfoList = adInfo.sdkAdSourceAdInfoBean.adViewList
        AppContext.reportAdReward(app, moduleData, adInfoList.first(), "")

    }

    // 穿山甲初始化回调
    class AdSdkInitCallback : TTAdSdk.InitCallback {
        override fun success() {
            // Success and fail both post 1, so initStatus tells observers that init has ended, not
            // how; postValue lets this run off the main thread.
            initStatus.postValue(1)
            logDebug(this, "AdSdkManager", "穿山甲初始化成功")
        }

        override fun fail(code: Int, msg: String?) {
            initStatus.postValue(1)
            logDebug(this, "AdSdkManager", "穿山甲初始化失败:$code, $msg")
        }
    }
}
