/*
 * Shows an ad through the TT SDK types, chosen by the class of getSdkAd's result. Each show method
 * registers the SDK listener before displaying. The listener routes SDK events to the base class's
 * show, click, close and reward methods. A rendered express view is cached so a later render can
 * reattach it. A dismissed flag keeps a full-screen close from being reported twice.
 */
package ad.render

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTInteractionAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.mirezo.ad.base.AdInnerBuilder
import com.video.ritmo.base.utils.removeFromParent

class TtAdRenderer(adObject: Any, builder: AdInnerBuilder) : BaseAdRenderer(adObject, builder) {
    private var renderedView: View? = null

    override fun renderSdkAd(activity: FragmentActivity, container: FrameLayout?): Boolean {
        val sdkObject = getSdkAd()
        // Splash falls back to the window's decor view when container is null. Express throws
        // instead, because it has no such fallback.
        when (sdkObject) {
            is TTSplashAd -> showSplash(sdkObject, container ?: activity.window.decorView as FrameLayout)
            is TTNativeExpressAd -> container?.let { renderExpress(sdkObject, activity, it) } ?: throw RuntimeException("container require not null")
            is TTRewardVideoAd -> showRewardVideo(sdkObject, activity)
            is TTInteractionAd -> showInteraction(sdkObject, activity)
            is TTFullScreenVideoAd -> showFullScreenVideo(sdkObject, activity)
            else -> {}
        }
        // True is returned after any branch, including an unmatched type.
        return true
    }

    private fun renderExpress(
        ad: TTNativeExpressAd,
        activity: FragmentActivity,
        container: FrameLayout,
    ) {
        // On a repeat render, the cached view is moved into the new container. The SDK is not
        // asked to render again and the listener is not set again.
        if (renderedView != null) {
            renderedView?.removeFromParent()
            container.addView(renderedView)
            return
        }
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                onAdClick()
            }

            override fun onAdShow(view: View?, type: Int) {
                onAdShow2()
            }

            // A render failure only detaches the view. No close is reported, so the caller is not
            // notified.
            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                view?.removeFromParent()
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                // The view is cached before the destroyed check, so a render on a later activity
                // can still reuse it.
                renderedView = view
                if (activity.isDestroyed) {
                    return
                }
                view?.apply {
                    removeFromParent()
                    container.addView(this)
                }
            }
        })
        ad.render()
    }

    private fun showInteraction(ad: TTInteractionAd, activity: FragmentActivity) {
        ad.setAdInteractionListener(object : TTInteractionAd.AdInteractionListener {
            override fun onAdDismiss() {
                onAdClose2()
            }

            override fun onAdClicked() {
                onAdClick()
            }

            override fun onAdShow() {
                onAdShow2()
            }
        })
        ad.showInteractionAd(activity)
    }

    private fun showRewardVideo(ad: TTRewardVideoAd, activity: FragmentActivity) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                onAdShow2()
            }

            override fun onAdVideoBarClick() {
                onAdClick()
            }

            override fun onAdClose() {
                onAdClose2()
            }

            override fun onVideoComplete() {

            }

            // A playback error is reported as a passive close.
            override fun onVideoError() {
                onAdClose2(false)
            }

            // The reward fires only when verify is true. The amount, name and error fields are
            // ignored.
            override fun onRewardVerify(verify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
                if (verify) {
                    onReward()
                }
            }

            // A skip is treated as an active close, the same as onAdClose.
            override fun onSkippedVideo() {
                onAdClose2()
            }
        })
        ad.showRewardVideoAd(activity)
    }

    private fun showSplash(ad: TTSplashAd, container: FrameLayout) {
        val splashView = ad.splashView
        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                onAdClick()
            }

            override fun onAdShow(view: View?, type: Int) {
                onAdShow2()
            }

            override fun onAdSkip() {
                splashView.removeFromParent()
                onAdClose2()
            }

            // A countdown expiry is a passive close, unlike the user skip above.
            override fun onAdTimeOver() {
                splashView.removeFromParent()
                onAdClose2(false)
            }
        })
        // The listener is set before this check. A null view reports a passive close and adds
        // nothing.
        if (splashView == null) {
            onAdClose2(false)
            return
        }
        splashView.removeFromParent()
        container.addView(splashView)
    }

    /**
     * Set by whichever of onAdClose or onSkippedVideo arrives first, so onAdClose2 runs once. It
     * is never reset, so it covers one full-screen show per instance.
     */
    private var dismissed: Boolean = false

    private fun showFullScreenVideo(ad: TTFullScreenVideoAd, activity: FragmentActivity) {
        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                onAdShow2()
            }

            override fun onAdVideoBarClick() {
                onAdClick()
            }

            override fun onAdClose() {
                if (dismissed) {
                    return
                }
                dismissed = true
                onAdClose2()
            }

            override fun onVideoComplete() {

            }

            override fun onSkippedVideo() {
                if (dismissed) {
                    return
                }
                dismissed = true
                onAdClose2()
            }

        })
        ad.showFullScreenVideoAd(activity)
    }
}
