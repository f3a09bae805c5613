/*
 * Extends AdCallback with a ready notice and a per-descriptor display check.
 */
package app.ad

import resources.AdCallback

interface AdListener : AdCallback {

    fun onAdReady(descriptor: AdDescriptor, datum: Any)

    fun canDisplay(descriptor: AdDescriptor, datum: Any): Boolean
}
