/*
 * Renderer that never displays anything, so render always ends with the caller's onClose.
 */
package ad.render

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.mirezo.ad.base.AdInnerBuilder

class FallbackAdRenderer(adObject: Any, builder: AdInnerBuilder) :
    BaseAdRenderer(adObject, builder) {
    override fun renderSdkAd(activity: FragmentActivity, container: FrameLayout?): Boolean {
        return false
    }
}
