/*
 * Renders a loaded ad for activity with a null container. Assign the activity before invoking.
 */
package com.mirezo.ad

import androidx.appcompat.app.AppCompatActivity
import app.ad.AdHolder

internal class RenderTestAd : ((AdHolder) -> Unit) {
    lateinit var activity: AppCompatActivity
    override operator fun invoke(holder: AdHolder) {
        holder.adRenderer.render(activity, null)
    }
}
