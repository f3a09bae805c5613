/*
 * No-op (Int) -> Unit that ignores the error code it receives.
 */
package com.mirezo.ad

internal object IgnoreRewardIndex : ((Int) -> Unit) {
    override operator fun invoke(errorCode: Int) {
    }
}
