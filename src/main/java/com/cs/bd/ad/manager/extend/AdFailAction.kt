/*
 * A no-argument function object whose invoke always throws NullPointerException.
 */
package com.cs.bd.ad.manager.extend

internal class AdFailAction : () -> Unit {
    override fun invoke() {
        throw NullPointerException()
    }
}
