/*
 * Holds the settings items and lets SettingViewHolderFactory pick a holder class from each item's
 * type. Each holder gets a callback that looks up the tapped item by position at click time and
 * hands it to that holder's handleClick.
 */
package com.video.ritmo.ui.settings.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.ui.settings.data.SettingData
import settings.factory.SettingViewHolderFactory

class SettingAdapter : RecyclerView.Adapter<AbsSettingViewHolder>() {

	private val dataList = ArrayList<SettingData>()

	override fun onBindViewHolder(holder: AbsSettingViewHolder, position: Int) {
		holder.bind(dataList[position])
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): AbsSettingViewHolder = SettingViewHolderFactory.createViewHolder(parent, viewType).also {
		it.setClickCallback { i -> it.handleClick(dataList[i]) }
	}

	override fun getItemCount(): Int = dataList.size

	override fun getItemViewType(position: Int): Int = dataList[position].type

	fun update(list: List<SettingData>) {
		dataList.clear()
		dataList.addAll(list)
		// The whole list is replaced, so every row is rebound.
		notifyDataSetChanged()
	}
}
