/*
 * Extends KCallable and Function with flags for external, infix, inline and operator callables,
 * and exposes a vararg call.
 */
package app.reflect

import kotlin.reflect.KCallable

interface FunctionBase<R> : KCallable<R>, Function<R> {
    val isExternal: Boolean

    val isInfix: Boolean

    val isInline: Boolean

    val isOperator: Boolean

    override val isSuspend: Boolean
    override fun call(vararg args: Any?): R
}
