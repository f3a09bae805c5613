/*
 * Displays a VirtualSplashAdView by attaching it to the given container, or to the window's decor
 * view. Its listener events are forwarded to the base class's close, show and reward methods.
 */
package ad.render

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.mirezo.ad.base.AdInnerBuilder
import com.mirezo.ad.virtual.AdEvents
import com.mirezo.ad.virtual.VirtualSplashAdView

class VirtualSplashAdRenderer(adObject: Any, builder: AdInnerBuilder) :
    BaseAdRenderer(adObject, builder) {
    override fun renderSdkAd(activity: FragmentActivity, container: FrameLayout?): Boolean {
        // The factory sends every AdEvents here, but only a VirtualSplashAdView is rendered. Any
        // other object returns false, so render calls onClose.
        if (adObject !is VirtualSplashAdView) {
            return false
        }
        adObject.setCallback(object : AdEvents.Listener {
            override fun onClose() {
                onAdClose2()
            }

            override fun onShow() {
                onAdShow2()
            }

            override fun onLoaded() {
                onReward()
            }
        })
        val target = container ?: activity.window.decorView as FrameLayout
        // Removing the view first keeps a repeat render into the same target from adding it twice.
        target.removeView(adObject)
        target.addView(adObject)
        return true
    }
}
