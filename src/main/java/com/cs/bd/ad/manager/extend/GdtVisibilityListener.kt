/*
 * Resumes the held NativeUnifiedADData each time it is told the view became VISIBLE and ignores
 * every other visibility value.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import com.qq.e.ads.nativ.NativeUnifiedADData
import logging.Logger

class GdtVisibilityListener : (Int) -> Unit {

    /**
     * Must be assigned before the first VISIBLE call, or the access throws.
     */
    lateinit var gdtAd: NativeUnifiedADData

    override fun invoke(it: Int) {
        if (it == View.VISIBLE) {
            Logger.d("AdController", "it == View.VISIBLE")
            gdtAd.resume()
        }
    }
}
