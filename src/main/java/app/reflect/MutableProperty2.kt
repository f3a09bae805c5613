/*
 * Adds a setter to a property with two receivers; the setter takes both receivers followed by the
 * new value, and can also be invoked through its vararg call.
 */
package app.reflect

interface MutableProperty2<D, E, V> : Property2<D, E, V> {
    val setter: MutableProperty2Setter<D, E, V>
    override fun call(vararg args: Any?): V

    interface MutableProperty2Setter<D, E, V> : VarargFunction<Unit>, (D, E, V) -> Unit {
        override fun call(vararg args: Any?): Unit
    }

}
