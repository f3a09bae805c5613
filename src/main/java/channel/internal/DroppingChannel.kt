/*
 * Subclasses AbstractChannel, passing through the optional undelivered-element handler and fixing
 * four overridden boolean hooks to true.
 */
package channel.internal

import kotlinx.coroutines.channels.AbstractChannel

open class DroppingChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(onUndeliveredElement) {
    final override fun Q(): Boolean = true
    final override fun R(): Boolean = true
    final override fun x(): Boolean = true
    final override fun y(): Boolean = true
}
