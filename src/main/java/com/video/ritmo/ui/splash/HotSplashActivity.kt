/*
 * Shows the ad held for the hot splash slot full screen and finishes when that ad is closed; with
 * no ad on hand, the activity finishes at once without setting any content.
 */
package com.video.ritmo.ui.splash

import android.os.Bundle
import android.widget.FrameLayout
import com.mirezo.ad.AdControlManager
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.common.ad.Ads

class HotSplashActivity : BaseActivity() {

    override fun isTransparentStatusBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val adHolder = AdControlManager.acquireAd(Ads.HOT_SPLASH)

        if (adHolder == null) {
            finish()
            return
        }

        val adContainer = FrameLayout(this@HotSplashActivity).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }

        setContentView(adContainer)

        // The renderer draws into the container already set as content, and its close callback
        // ends the activity.
        adHolder.adRenderer.render(
            activity = this,
            container = adContainer,
            onClose = {
                finish()
            },
        )
    }
}
