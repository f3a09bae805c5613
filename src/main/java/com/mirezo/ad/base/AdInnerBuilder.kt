/*
 * Bundles one ad request's descriptor, slot, autoShow flag, bridge listener and six optional
 * callbacks, all copied from an AdRequest by create. attach ties the bundle to the request's
 * lifecycle owner, if there is one. When that owner is destroyed, every callback is set to null
 * while the other fields stay.
 */
package com.mirezo.ad.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.ad.AdDescriptor
import app.ad.AdHolder
import app.ad.AdListener
import app.ad.AdRequest

class AdInnerBuilder(
    val adDescriptor: AdDescriptor,
    val adSlot: Int,
    val autoShow: Boolean,
    val ctlBridge: AdListener,
    var onLoaded: ((AdHolder) -> Unit)?,
    var onLoadFailed: ((Int) -> Unit)?,
    var onShown: (() -> Unit)?,
    var onClicked: (() -> Unit)?,
    var onClosed: ((Boolean) -> Unit)?,
    var onRewarded: (() -> Unit)?,
) : LifecycleEventObserver {

    /**
     * If the request has no lifecycle owner, nothing is registered, and the callbacks stay set
     * until they are replaced.
     */
    fun attach(requestBuilder: AdRequest) {
        requestBuilder.lifecycleOwner?.lifecycle?.addObserver(this)
    }

    /**
     * Only onLoaded and onLoadFailed count here; the other callbacks being set never makes this true.
     */
    val hasListeners: Boolean
        get() = onLoaded != null || onLoadFailed != null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY clears anything. ctlBridge, adDescriptor and adSlot are kept, and
        // hasListeners reads false from then on.
        if (event == Lifecycle.Event.ON_DESTROY) {
            onLoaded = null
            onLoadFailed = null
            onShown = null
            onClicked = null
            onClosed = null
            onRewarded = null
        }
    }

    /**
     * adSlot takes the request's count and autoShow takes its enabled flag.
     */
    companion object {
        /**
         * Each callback goes to the one of the same name, so keep the argument order in step with
         * the constructor.
         */
        fun create(requestBuilder: AdRequest, ctlBridge: AdListener): AdInnerBuilder =
            AdInnerBuilder(
                requestBuilder.adDescriptor,
                requestBuilder.count,
                requestBuilder.enabled,
                ctlBridge,
                requestBuilder.onLoaded,
                requestBuilder.onLoadFailed,
                requestBuilder.onShown,
                requestBuilder.onClicked,
                requestBuilder.onClosed,
                requestBuilder.onRewarded,
            )
    }
}
