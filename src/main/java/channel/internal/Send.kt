/*
 * Abstract removable node for a pending send: the element, a try-then-complete resume pair, and
 * failure on close.
 */
package channel.internal

import lockfree.ChannelSymbol
import lockfree.Removable

abstract class Send : Removable() {
    abstract fun sentElement(): Any?
    open fun undeliveredElement() { }
    abstract fun tryResumeSend(idempotent: Removable.PrepareOp?): ChannelSymbol?
    abstract fun completeResumeSend()
    abstract fun resumeReceiveClosed(closed: Closed<*>)
}
