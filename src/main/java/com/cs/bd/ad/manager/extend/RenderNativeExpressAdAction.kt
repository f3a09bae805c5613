/*
 * A no-argument action that starts rendering its ad; AdController posts it to the UI thread.
 */
package com.cs.bd.ad.manager.extend

import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class RenderNativeExpressAdAction(
    private val ad: TTNativeExpressAd,
    slideIntervalTime: Int
) : () -> Unit {
    override fun invoke() {
        ad.render()
    }
}
