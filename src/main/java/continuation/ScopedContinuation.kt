/*
 * Task that runs a suspending block with itself as both receiver scope and completion, started by
 * passing itself to startCoroutineCancellable.
 */
package continuation

import coroutines.startCoroutineCancellable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

class ScopedContinuation<T>(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
) : DispatchedTask<T>(context, false) {

    private val continuation = block.createCoroutineUnintercepted(this, this)

    override fun startCoroutine() {
        continuation.startCoroutineCancellable(this)
    }
}
