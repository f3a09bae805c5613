/*
 * Holds one TypedRef and a list of any element type, both private.
 */
package app.support

class TypedRefs<D, H>(
    // 参考资源
    private val ref: TypedRef<D, H>,
    // 参考资源列表
    private val refList: List<*>,
) {

    sealed class TypedRef<D, H>
}
