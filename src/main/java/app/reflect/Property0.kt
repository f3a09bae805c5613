/*
 * Describes a property with no receiver that can be read by invoking it directly, through its
 * getter or through its vararg call, and that exposes an optional delegate.
 */
package app.reflect

interface Property0<V> : PropertyBase<V>, () -> V {
    val delegate: Any?
    val getter: Property0Getter<V>
    override fun call(vararg args: Any?): V

    interface Property0Getter<V> : PropertyBase.PropertyBaseAccessor<V>, () -> V {
        override fun call(vararg args: Any?): V
    }

}
