/*
 * No-op (Boolean) -> Unit that discards the flag it is passed.
 */
package com.mirezo.ad

internal object IgnoreRewardFlag : ((Boolean) -> Unit) {
    override operator fun invoke(flag: Boolean) {
    }
}
