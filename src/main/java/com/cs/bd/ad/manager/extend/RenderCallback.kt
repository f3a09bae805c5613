/*
 * Connects the TTNativeExpressAd interaction listener to a suspended coroutine. A render success
 * resumes it with an AdResult holding the view and the ad, and a render failure resumes it with
 * null. The click, show and dismiss events do nothing.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RenderCallback(
    private val continuation: Continuation<AdController.AdResult?>,
    private val ad: TTNativeExpressAd,
    slideIntervalTime: Int
) : TTNativeExpressAd.AdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) {
    }

    override fun onAdShow(view: View?, type: Int) {
    }

    /**
     * Resuming the same continuation twice throws IllegalStateException, so only one render
     * outcome can be delivered for each render.
     */
    override fun onRenderFail(view: View?, message: String?, code: Int) {
        continuation.resume(null)
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        val result = AdController.AdResult(view, ad)
        continuation.resume(result)
    }

    override fun onAdDismiss() {
    }
}
