/*
 * Base for the property interfaces here: it adds const and lateinit flags to KCallable, plus an
 * accessor type that the getters build on.
 */
package app.reflect

import kotlin.reflect.KCallable

interface PropertyBase<V> : KCallable<V> {
    val isConst: Boolean
    val isLateinit: Boolean
    override fun call(vararg args: Any?): V

    interface PropertyBaseAccessor<V> : FunctionBase<V> {
        override fun call(vararg args: Any?): V
    }

}
