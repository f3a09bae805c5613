/*
 * Request for one descriptor: count defaults to one and enabled to true, and every callback and
 * the lifecycle owner are optional, defaulting to null.
 */
package app.ad

import androidx.lifecycle.LifecycleOwner

class AdRequest(
    val adDescriptor: AdDescriptor,
    val count: Int = 1,
    val enabled: Boolean = true,
    val onLoaded: ((AdHolder) -> Unit)? = null,
    val onLoadFailed: ((Int) -> Unit)? = null,
    val onShown: (() -> Unit)? = null,
    val onClicked: (() -> Unit)? = null,
    val onClosed: ((Boolean) -> Unit)? = null,
    val onRewarded: (() -> Unit)? = null,
    val lifecycleOwner: LifecycleOwner? = null
)
