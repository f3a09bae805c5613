package channel.internal

import continuation.ResumableContinuation
import kotlinx.coroutines.internal.b

/**
 * Passes the element to [onUndeliveredElement] when this send is removed before delivery.
 */
class SendValueWithHandler<E>(
    element: E, continuation: ResumableContinuation<Unit>,
    @JvmField val onUndeliveredElement: (E) -> Unit
) : SendValue<E>(element, continuation) {
    override fun remove(): Boolean {
        // The handler runs only when this call removed the node, so a failed or repeated remove
        // does not pass the element on again.
        if (!super.remove()) return false
        undeliveredElement()
        return true
    }

    override fun undeliveredElement() {
        b(onUndeliveredElement, sentElement(), continuation.context)
    }
}
