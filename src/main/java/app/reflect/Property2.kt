/*
 * Describes a property read from two receivers; invoking the property or its getter with both
 * yields the value, and getDelegate returns the delegate held for that pair of receivers.
 */
package app.reflect

interface Property2<D, E, V> : PropertyBase<V>, (D, E) -> V {
    val getter: Property2Getter<D, E, V>
    fun getDelegate(receiver1: D, receiver2: E): Any?
    override fun call(vararg args: Any?): V

    interface Property2Getter<D, E, V> : PropertyBase.PropertyBaseAccessor<V>, (D, E) -> V {
        override fun call(vararg args: Any?): V
    }

}
