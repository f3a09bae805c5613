/*
 * Adds a setter to a property with no receiver; the setter takes the new value as its single
 * argument.
 */
package app.reflect

interface MutableProperty0<V> : Property0<V> {
    val setter: MutableProperty0Setter<V>
    override fun call(vararg args: Any?): V

    interface MutableProperty0Setter<V> : VarargFunction<Unit>, (V) -> Unit {
        override fun call(vararg args: Any?): Unit
    }

}
