/*
 * Immutable value pairing an icon resource and text with two integer codes.
 */
package com.video.ritmo.ui.settings.data

data class SettingData(val type:Int,val iconRes:Int,val text:String,val action:Int)
