/*
 * A debug toggle entry; every field except title defaults to null.
 */
package app.settings

class ToggleItem(
    val title: String?,
    val subtitle: String? = null,
    val checked: Boolean? = null,
    val enabled: Boolean? = null,
) : DebugItem
