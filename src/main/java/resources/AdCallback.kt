/*
 * Two-way contract between the ad layer and the app, with defaults so that an implementation
 * overrides only what it needs. By default the queries answer ads on, nothing blocked, status 0
 * and the descriptor's own virtual id, and every event method does nothing.
 */
package resources

import app.ad.AdDescriptor

/**
 * What the ad layer reports to the app while an ad loads, shows and closes, and what the app
 * answers back (whether ads are on, which virtual id a slot uses).
 */
interface AdCallback {

    /** Ads load and show only while this is true; the app turns them off for paying users. */
    fun isAdEnabled(): Boolean = true

    /** True while no ad may be requested. */
    fun isCallbackReady(): Boolean = !isAdEnabled()

    /** True while no loaded ad may be shown. */
    fun isRenderBlocked(): Boolean = !isAdEnabled()

    fun getAdStatus(descriptor: AdDescriptor): Int = 0

    /**
     * AdLoader asks for this before every load and builds the module around the returned id, so
     * overriding it sends a slot's requests to another id.
     */
    fun resolveVirtualId(config: AdDescriptor): Int = config.virtualId

    fun onAdStart(descriptor: AdDescriptor) {}

    fun onAdFailed(descriptor: AdDescriptor, errorCode: Int) {}

    fun onAdLoaded(descriptor: AdDescriptor, adObject: Any?, isCache: Boolean) {}

    fun onAdCompleted(descriptor: AdDescriptor, adObject: Any?, isCache: Boolean) {}

    fun onAdShown(descriptor: AdDescriptor, adObject: Any?) {}

    fun onAdClicked(descriptor: AdDescriptor, adObject: Any?) {}

    fun onReward(descriptor: AdDescriptor, adObject: Any?) {}

    /**
     * Here adObject is non-null, unlike in the other events.
     */
    fun onAdClosed(descriptor: AdDescriptor, adObject: Any, actively: Boolean) {}
}
