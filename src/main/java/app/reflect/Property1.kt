/*
 * Describes a property read from one receiver; invoking the property or its getter with that
 * receiver yields the value, and getDelegate returns that receiver's delegate.
 */
package app.reflect

interface Property1<T, V> : PropertyBase<V>, (T) -> V {
    val getter: Property1Getter<T, V>
    fun getDelegate(receiver: T): Any?
    override fun call(vararg args: Any?): V

    interface Property1Getter<T, V> : PropertyBase.PropertyBaseAccessor<V>, (T) -> V {
        override fun call(vararg args: Any?): V
    }

}
