/*
 * Declares an abstract dispatcher base combining b2_2 with q0_2, whose j override forwards
 * unchanged to the inherited implementation.
 */
package app.coroutine

import continuation.b2_2
import continuation.q0_2
import continuation.x0_2
import kotlin.coroutines.CoroutineContext

internal abstract class DelayedDispatcher : b2_2(), q0_2 {

    override fun j(timeMillis: Long, block: Runnable, context: CoroutineContext): x0_2 {
        return super.j(timeMillis, block, context)
    }
}
