/*
 * Adds a setter to a property with one receiver; the setter is invoked with the receiver and then
 * the new value.
 */
package app.reflect

interface MutableProperty1<T, V> : Property1<T, V> {
    val setter: MutableProperty1Setter<T, V>
    override fun call(vararg args: Any?): V

    interface MutableProperty1Setter<T, V> : VarargFunction<Unit>, (T, V) -> Unit {
        override fun call(vararg args: Any?): Unit
    }

}
