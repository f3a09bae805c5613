/*
 * Keeps named groups in insertion order and tracks one selected key. onSelected may refuse a
 * change, and only after it agrees is the old group told that it lost the selection.
 */
package support

/**
 * Single choice over groups of views: selecting a key tells the listener which group is now
 * selected and which one no longer is.
 */
class SelectGroup<T> {

    interface Listener<T> {
        /**
         * False keeps the previous selection.
         */
        fun onSelected(key: String?, group: List<T>): Boolean

        fun onUnselected(key: String?, group: List<T>): Boolean
    }

    private val groups = LinkedHashMap<String, List<T>>()
    private var listener: Listener<T>? = null
    private var selectedKey: String? = null

    fun setListener(listener: Listener<T>) {
        this.listener = listener
    }

    /**
     * Null entries are left out of the group.
     */
    fun addGroup(key: String, views: Array<T?>) {
        groups[key] = views.filterNotNull()
    }

    /**
     * Selects key and marks every other group unselected.
     */
    fun initSelection(key: String) {
        // Every other group is told it is unselected, and the listener's return values are
        // ignored.
        groups.forEach { (groupKey, group) ->
            if (groupKey != key) listener?.onUnselected(groupKey, group)
        }
        // Clearing the key makes select call onSelected even if key was already selected; if that
        // call returns false, nothing stays selected.
        selectedKey = null
        select(key)
    }

    fun select(key: String) {
        if (key == selectedKey) return
        val group = groups[key] ?: return
        // With no listener, null is not equal to false, so the change goes ahead.
        if (listener?.onSelected(key, group) == false) return
        selectedKey?.let { old -> groups[old]?.let { listener?.onUnselected(old, it) } }
        selectedKey = key
    }

    fun getSelectedKey(): String? = selectedKey
}
