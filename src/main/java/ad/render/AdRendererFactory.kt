/*
 * Picks the renderer subclass for an ad object by its runtime type. AdEvents objects go to the
 * virtual splash renderer. AdInfoBase objects are split by the data source in their config.
 * Anything else gets the fallback renderer.
 */
package ad.render

import com.mirezo.ad.base.AdInnerBuilder
import com.mirezo.ad.virtual.AdEvents
import adinfo.AdInfoBase
import resources.AdLoader

object AdRendererFactory {
    fun create(adObject: Any, builder: AdInnerBuilder): BaseAdRenderer {
        // AdEvents is checked first, so an object that is also an AdInfoBase still gets
        // VirtualSplashAdRenderer.
        return when (adObject) {
            is AdEvents -> VirtualSplashAdRenderer(adObject, builder)
            is AdInfoBase -> {
                when (adObject.adConfig().advDataSource) {
                    // ads from this data source are rendered through the TT SDK
                    AdLoader.DATA_SOURCE_TOUTIAO -> TtAdRenderer(adObject, builder)
                    else -> FallbackAdRenderer(adObject, builder)
                }
            }

            else -> FallbackAdRenderer(adObject, builder)
        }
    }
}
