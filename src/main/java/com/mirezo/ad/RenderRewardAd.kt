/*
 * Renders a loaded ad into the activity's decor view. The activity must be assigned before invoke,
 * or lateinit throws.
 */
package com.mirezo.ad

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ad.AdHolder

internal class RenderRewardAd : ((AdHolder) -> Unit) {
    lateinit var activity: AppCompatActivity
    override operator fun invoke(holder: AdHolder) {
        holder.adRenderer.render(activity, activity.window.decorView as FrameLayout)
    }
}
