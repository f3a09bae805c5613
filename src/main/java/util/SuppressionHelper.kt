/*
 * Attaches a suppressed exception to a cause through a Throwable.addSuppressed method found by
 * reflection, and supplies a Random instance; both members are open so subclasses can replace
 * them.
 */
package util

import app.random.ThreadLocalRandomSource
import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If the reflective lookup found no matching method, the safe call makes this a no-op.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Kotlin initialises this object on first access, so the method search runs once and every
     * caller shares its result.
     */
    object SuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // The getSuppressed lookup result is not kept.
            throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }

    open fun createRandom(): Random {
        return ThreadLocalRandomSource()
    }
}
