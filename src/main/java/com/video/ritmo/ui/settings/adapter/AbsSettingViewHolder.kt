/*
 * Sets the contract for settings rows: the adapter binds data, wires a position-based click
 * callback, and routes taps back to handleClick.
 */
package com.video.ritmo.ui.settings.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.ui.settings.data.SettingData

abstract class AbsSettingViewHolder(
	itemView: View
) : RecyclerView.ViewHolder(itemView) {

	abstract fun bind(data: SettingData)

	abstract fun handleClick(data: SettingData)

	abstract fun setClickCallback(callback: (position: Int) -> Unit)

}
