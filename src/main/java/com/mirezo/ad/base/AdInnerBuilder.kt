package com.mirezo.ad.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.ad.AdDescriptor
import app.ad.AdHolder
import app.ad.AdListener
import app.ad.AdRequest

/**
 * Holds the request's callbacks and clears them all when the observed lifecycle is destroyed, so a
 * finished screen's handlers are no longer referenced or called.
 */
class AdInnerBuilder(
    val adDescriptor: AdDescriptor,
    val adSlot: Int,
    val autoShow: Boolean,
    val ctlBridge: AdListener,
    var onEvent: ((AdHolder) -> Unit)?,
    var onProgress: ((Int) -> Unit)?,
    var onDismiss: (() -> Unit)?,
    var onSkip: (() -> Unit)?,
    var onVisibility: ((Boolean) -> Unit)?,
    var onReady: (() -> Unit)?,
) : LifecycleEventObserver {

    fun attach(requestBuilder: AdRequest) {
        // With no lifecycle owner nothing is registered, and the callbacks stay set until
        // something else clears them.
        requestBuilder.lifecycleOwner?.lifecycle?.addObserver(this)
    }

    /**
     * Only onEvent and onProgress count here; the other callbacks being set never makes this true.
     */
    val hasListeners: Boolean
        get() = onEvent != null || onProgress != null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            onEvent = null
            onProgress = null
            onDismiss = null
            onSkip = null
            onVisibility = null
            onReady = null
        }
    }

    companion object {
        /**
         * The argument order maps onShow to onSkip and onDismiss to onReady, so keep it in step
         * with the constructor.
         */
        fun create(requestBuilder: AdRequest, ctlBridge: AdListener): AdInnerBuilder =
            AdInnerBuilder(
                requestBuilder.adDescriptor,
                requestBuilder.count,
                requestBuilder.enabled,
                ctlBridge,
                requestBuilder.onRender,
                requestBuilder.onIndexChanged,
                requestBuilder.onClose,
                requestBuilder.onShow,
                requestBuilder.onVisibilityChanged,
                requestBuilder.onDismiss,
            )
    }
}
