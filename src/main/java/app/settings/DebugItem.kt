package app.settings

/**
 * One row of a debug section: an info line ([ToggleItem]) or a group of action buttons
 * ([ConfigItem]).
 */
interface DebugItem
