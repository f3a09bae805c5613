/*
 * Wraps a failure cause with a handled flag that can be raised once, atomically, from any thread.
 */
package continuation

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class HandledException(val cause: Throwable, isHandled: Boolean = false) {

    companion object {
        private val handledUpdater = AtomicIntegerFieldUpdater.newUpdater(
            HandledException::class.java,
            "_handled"
        )
    }

    @Volatile
    private var _handled = if (isHandled) 1 else 0

    val isHandled: Boolean get() = _handled != 0

    /**
     * Returns true only for the caller that moves the flag from 0 to 1.
     */
    fun markHandled() = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString() = "${this::class.java.simpleName}[$cause]"
}
