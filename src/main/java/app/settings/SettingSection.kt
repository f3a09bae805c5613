/*
 * Groups debug items under one titled section of the settings list.
 */
package app.settings

class SettingSection(
    val title: String,
    val items: List<DebugItem>,
)
