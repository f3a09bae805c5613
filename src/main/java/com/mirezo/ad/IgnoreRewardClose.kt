/*
 * No-op () -> Unit for callers that need no close handling.
 */
package com.mirezo.ad

internal object IgnoreRewardClose : (() -> Unit) {
    override operator fun invoke() {
    }
}
