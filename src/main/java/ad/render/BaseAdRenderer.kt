/*
 * Common render flow and event fan-out for all renderers. render first checks gates on ctlBridge,
 * then stores the caller's callbacks, then hands off to the subclass's renderSdkAd. The subclass's
 * SDK listeners later call the on* methods here. Each of these invokes the stored caller callback,
 * then the builder hook, then ctlBridge, in that order. Events that arrive before render has
 * stored callbacks reach only the builder hooks and the bridge.
 */
package ad.render

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.mirezo.ad.base.AdInnerBuilder
import adinfo.AdInfoBase
import resources.AdLogger

abstract class BaseAdRenderer(
    val adObject: Any,
    val builder: AdInnerBuilder,
) {

    private var showCallback: (() -> Unit)? = null
    private var clickCallback: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    private var rewardCallback: (() -> Unit)? = null
    fun render(
        activity: FragmentActivity, container: FrameLayout?,
        onShow: (() -> Unit)? = null,
        onClick: (() -> Unit)? = null,
        onClose: (() -> Unit)? = null,
        onReward: (() -> Unit)? = null,
    ) {
        // When rendering is blocked, only the caller's onClose runs. No callbacks are stored and
        // the bridge is not told.
        if (builder.ctlBridge.isRenderBlocked()) {
            onClose?.invoke()
            return
        }
        // The canDisplay check only runs when autoShow is set. With autoShow false, an expired ad
        // still reaches renderSdkAd.
        if (builder.autoShow && builder.ctlBridge.canDisplay(
                builder.adDescriptor,
                adObject
            ).not()
        ) {
            AdLogger.log(builder.adDescriptor, "广告缓存失效, 跳过渲染")
            onClose?.invoke()
            return
        }

        // Callbacks are stored only after both gates pass. A rejected render leaves the callbacks
        // from any earlier render in place.
        closeCallback = onClose
        showCallback = onShow
        clickCallback = onClick
        rewardCallback = onReward

        // A false result only calls onClose. onAdReady is skipped and the callbacks stay stored.
        val rendered = renderSdkAd(activity, container)
        if (rendered) {
            AdLogger.log(builder.adDescriptor, "调用SDK渲染...")
            if (builder.autoShow) {
                builder.ctlBridge.onAdReady(builder.adDescriptor, adObject)
            }
        } else {
            onClose?.invoke()
        }
    }

    /**
     * actively is passed through to both the builder hook and the bridge. Subclasses pass false
     * for timeouts, errors and missing views.
     */
    fun onAdClose2(actively: Boolean = true) {
        closeCallback?.invoke()
        builder.onClosed?.invoke(actively)
        builder.ctlBridge.onAdClosed(builder.adDescriptor, adObject, actively)
    }

    fun onAdShow2() {
        showCallback?.invoke()
        builder.onShown?.invoke()
        builder.ctlBridge.onAdShown(builder.adDescriptor, adObject)
    }

    fun onReward() {
        rewardCallback?.invoke()
        builder.onRewarded?.invoke()
        builder.ctlBridge.onReward(builder.adDescriptor, adObject)
    }

    fun onAdClick() {
        clickCallback?.invoke()
        builder.onClicked?.invoke()
        builder.ctlBridge.onAdClicked(builder.adDescriptor, adObject)
    }

    /**
     * Returns the sdkAd of the first entry in the response's ad list. Returns null if adObject is
     * not AdInfoBase, the response or list is null, or the list is empty.
     */
    fun getSdkAd(): Any? {
        if (adObject !is AdInfoBase) {
            return null
        }
        val ad = adObject.adResponse()
        return ad?.ads()?.takeIf { it.isNotEmpty() }?.get(0)?.sdkAd()
    }

    /**
     * Returning false makes render invoke onClose instead of marking the ad ready.
     */
    abstract fun renderSdkAd(activity: FragmentActivity, container: FrameLayout?): Boolean
}
