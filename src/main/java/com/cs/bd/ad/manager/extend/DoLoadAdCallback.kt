/*
 * A single shared function object that accepts any AdSource.Event and ignores it.
 */
package com.cs.bd.ad.manager.extend

import z2.AdSource

internal object DoLoadAdCallback : (AdSource.Event) -> Unit {
    override fun invoke(event: AdSource.Event) {
    }
}
