/*
 * Runs one slot load as a chain of early exits: first the hourly click limit, then finding a
 * loader for the module's network and the slot's first ad type, then the network call itself. Each
 * early exit calls onError with its own code, and the network's answer ends in onSuccess or
 * onError. The descriptor is used only for logging and to ask the callback for the virtual id.
 */
package resources

import adinfo.AdInfoBase
import adloader.AdLoadCallback
import adsdk.AdEventDispatcher
import adsupport.AdConfig
import android.content.Context
import app.ad.AdDescriptor
import app.ads.behavior.AdClickStats
import app.ads.AdSlotProvider
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.sdk.adsrc.ks.KsFeedAdLoader
import com.cs.bd.ad.sdk.adsrc.ks.KsFullScreenVideoLoader
import com.cs.bd.ad.sdk.adsrc.ks.KsRewardVideoLoader
import com.cs.bd.ad.sdk.adsrc.ks.KsSplashLoader
import com.cs.bd.ad.sdk.adsrc.msdk.MsdkInterstitialLoader
import com.cs.bd.ad.sdk.adsrc.msdk.MsdkNativeExpressLoader
import com.cs.bd.ad.sdk.adsrc.msdk.MsdkRewardVideoLoader
import com.cs.bd.ad.sdk.adsrc.msdk.MsdkSplashLoader
import toutiao.ToutiaoInteractionLoader
import toutiao.ToutiaoNativeExpressLoader
import toutiao.ToutiaoRewardVideoLoader
import toutiao.ToutiaoSplashLoader

/**
 * Loads the ads of one slot, unless the hour's ad clicks reached their limit: finds the slot's module (its virtual id, network and position id),
 * hands the request to that network's loader for the slot's ad type and answers with the loaded
 * ad wrapped as an [AdInfoBase], or with an error code.
 */
class AdLoader {

    fun load(
        context: Context,
        descriptor: AdDescriptor,
        count: Int,
        callback: AdCallback,
        onSuccess: (Any) -> Unit,
        onError: (Int) -> Unit,
    ) {
        // This is checked before anything else, so a slot over the limit never reaches a network
        // and gets ERROR_CLICK_LIMIT (20002).
        if (!AdClickStats.isAdClickAllowed(context)) {
            AdLogger.log(descriptor, "一小时内广告点击次数已达上限")
            onError(ERROR_CLICK_LIMIT)
            return
        }
        val virtualId = callback.resolveVirtualId(descriptor)
        // The virtual id also serves as the module's single position id, in text form: 945 gives
        // ["945"], which fbIds.first() reads back below.
        val module = BaseModuleDataItemBean(virtualId, DATA_SOURCE_TOUTIAO, listOf(virtualId.toString()))
        // Only the first supported type counts. An empty list gives 0, which no loader matches, so
        // the load ends with ERROR_NO_LOADER.
        val adType = descriptor.supportAdTypes.firstOrNull() ?: 0
        val loader = networkLoader(module.advDataSource, adType)
        if (loader == null) {
            AdLogger.log(descriptor, "没有可用的广告加载器: source=${module.advDataSource} type=$adType")
            onError(ERROR_NO_LOADER)
            return
        }
        // NetworkEvents only logs the networks' own show, click and close reports; the callback
        // passed in is not given to the network.
        val params = adloader.AdRequest.LoadParams(context, adConfig(context, adType), NetworkEvents(descriptor))
        val request = adloader.AdRequest(params, null, module.fbIds.first(), count)
        loader.load(request, object : AdLoadCallback {
            override fun onSuccess(ads: List<Any>) {
                // A success with no ads becomes ERROR_NO_FILL (20001), so onSuccess only ever
                // receives an AdInfoBase that holds at least one ad.
                if (ads.isEmpty()) onError(ERROR_NO_FILL) else onSuccess(AdInfoBase(module, ads))
            }

            override fun onFail(code: Int, message: String?) {
                AdLogger.log(descriptor, "广告加载失败: $code $message")
                // The network's own code is passed through as it is, not mapped onto this class's
                // constants.
                onError(code)
            }
        })
    }

    /**
     * Lookup happens on two levels, network first and then ad type: (64, 1004) gives
     * ToutiaoNativeExpressLoader, and any unknown pair gives null. A new loader is created for
     * every load.
     */
    private fun networkLoader(dataSource: Int, adType: Int): adloader.AdLoader? = when (dataSource) {
        DATA_SOURCE_TOUTIAO -> when (adType) {
            AD_TYPE_SPLASH -> ToutiaoSplashLoader()
            AD_TYPE_INTERSTITIAL -> ToutiaoInteractionLoader()
            AD_TYPE_INFO_FLOW -> ToutiaoNativeExpressLoader()
            AD_TYPE_REWARD -> ToutiaoRewardVideoLoader()
            else -> null
        }
        DATA_SOURCE_KS -> when (adType) {
            AD_TYPE_SPLASH -> KsSplashLoader()
            AD_TYPE_INTERSTITIAL -> KsFullScreenVideoLoader()
            AD_TYPE_INFO_FLOW -> KsFeedAdLoader()
            AD_TYPE_REWARD -> KsRewardVideoLoader()
            else -> null
        }
        DATA_SOURCE_MSDK -> when (adType) {
            AD_TYPE_SPLASH -> MsdkSplashLoader()
            AD_TYPE_INTERSTITIAL -> MsdkInterstitialLoader()
            AD_TYPE_INFO_FLOW -> MsdkNativeExpressLoader()
            AD_TYPE_REWARD -> MsdkRewardVideoLoader()
            else -> null
        }
        else -> null
    }

    /** Info-flow ads come as express views drawn into the page; the others as full-screen ads. */
    private fun adConfig(context: Context, adType: Int): AdConfig? = when (adType) {
        // Splash and reward ads ask for image and media slots with express off; interstitials fall
        // to else and load with a null config.
        AD_TYPE_SPLASH -> AdConfig(AdSlotProvider.createImageSlot(context), false)
        AD_TYPE_INFO_FLOW -> AdConfig(AdSlotProvider.createExpressSlot(context), true)
        AD_TYPE_REWARD -> AdConfig(AdSlotProvider.createMediaSlot(context), false)
        else -> null
    }

    /** What the networks report themselves about an ad, before the app's renderer takes it over. */
    private class NetworkEvents(val descriptor: AdDescriptor) : AdEventDispatcher.AdListener {
        override fun onAdShowed(ad: Any?) = AdLogger.log(descriptor, "SDK展示: $ad")

        override fun onAdClicked(ad: Any?) = AdLogger.log(descriptor, "SDK点击: $ad")

        override fun onAdClosed(ad: Any?) = AdLogger.log(descriptor, "SDK关闭: $ad")
    }

    /**
     * Network ids and ad type codes are the values that modules and descriptors carry. Errors from
     * this class and from the networks share onError, and -1, 20001 and 20002 are the codes this
     * class adds.
     */
    companion object {
        const val DATA_SOURCE_TOUTIAO = 64
        const val DATA_SOURCE_KS = 69
        const val DATA_SOURCE_MSDK = 70

        const val AD_TYPE_SPLASH = 1000
        const val AD_TYPE_INTERSTITIAL = 1003
        const val AD_TYPE_INFO_FLOW = 1004
        const val AD_TYPE_REWARD = 1005

        const val ERROR_NO_LOADER = -1
        const val ERROR_NO_FILL = 20001
        const val ERROR_CLICK_LIMIT = 20002
    }
}
