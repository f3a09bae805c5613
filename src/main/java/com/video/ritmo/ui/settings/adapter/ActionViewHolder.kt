/*
 * Draws a plain settings row with an icon and a label, and on tap opens the screen or page chosen
 * by the row's action code. The adapter supplies the click callback and passes the tapped item
 * back into handleClick.
 */
package com.video.ritmo.ui.settings.adapter

import androidx.core.view.ViewCompat
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.support.LegalLinks
import com.video.ritmo.R
import com.video.ritmo.ui.settings.ContactActivity
import com.video.ritmo.ui.settings.data.SettingData
import com.video.ritmo.ui.settings.faq.FAQActivity
import com.video.ritmo.widgets.ThemeTextView

class ActionViewHolder(
	itemView: View
) : AbsSettingViewHolder(itemView) {

	private val icon: ImageView = ViewCompat.requireViewById(itemView, R.id.iv_setting)
	private val text: ThemeTextView = ViewCompat.requireViewById(itemView, R.id.tv_setting)

	override fun handleClick(data: SettingData) {
		// Codes 0, 1, 3, 4 and 5 each open one destination, while 2 and any other value fall to
		// the empty branch, so those taps do nothing.
		when (data.action) {
			0 -> {
				LegalLinks.openPrivacyPolicy(itemView.context)
			}
			1 -> {
				// Open the app's page in the store
				try {
					itemView.context.startActivity(Intent().apply {
						action = Intent.ACTION_VIEW
						this.data = Uri.parse("market://details?id=${itemView.context.packageName}")
					})
				} catch (e: ActivityNotFoundException) {
					// No app can open the store page; the click does nothing.
				}
			}
			3 -> {
				FAQActivity.start(itemView.context)
			}
			4 -> {
				ContactActivity.launcher.start(itemView.context)
			}
			5 -> {
				LegalLinks.openServiceAgreement(itemView.context)
			}
			else -> {
			}
		}
	}

	override fun bind(data: SettingData) {
		icon.setImageResource(data.iconRes)
		text.text = data.text
	}

	override fun setClickCallback(callback: (position: Int) -> Unit) {
		// bindingAdapterPosition is read at tap time, so it matches the current data even after
		// the adapter refreshes.
		itemView.setOnClickListener { callback(bindingAdapterPosition) }
	}
}
