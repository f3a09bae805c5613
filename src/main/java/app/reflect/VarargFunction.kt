/*
 * Narrows FunctionBase to a vararg call that returns V; the property setters here implement it.
 */
package app.reflect

interface VarargFunction<V> : FunctionBase<V> {
    override fun call(vararg args: Any?): V
}
