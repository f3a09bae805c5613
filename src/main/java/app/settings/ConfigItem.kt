/*
 * A debug list entry holding labelled actions and an enabled flag.
 */
package app.settings

class ConfigItem(
        val config: List<Pair<String, () -> Unit>>,
        val enabled: Boolean,
) : DebugItem
