package app.ad

import androidx.lifecycle.LifecycleOwner

/**
 * Only adDescriptor is required; otherwise one enabled ad with no callbacks or lifecycle owner.
 */
class AdRequest(
    val adDescriptor: AdDescriptor,
    val count: Int = 1,
    val enabled: Boolean = true,
    val onRender: ((AdHolder) -> Unit)? = null,
    val onIndexChanged: ((Int) -> Unit)? = null,
    val onClose: (() -> Unit)? = null,
    val onShow: (() -> Unit)? = null,
    val onVisibilityChanged: ((Boolean) -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null,
    val lifecycleOwner: LifecycleOwner? = null
)
