/*
 * Hosts the settings list. onCreate sets up a vertical RecyclerView backed by a SettingAdapter,
 * then loadSettings fills that adapter from SettingDataProvider and logs a show event. The adapter
 * is created with the activity and kept in a field so loadSettings can refill it later, and each
 * fill replaces the whole list.
 */
package com.video.ritmo.ui.settings

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.ActivitySettingsBinding
import com.video.ritmo.ui.settings.adapter.SettingAdapter
import settings.provider.SettingDataProvider
import events.AnalyticsEvent

class SettingActivity : BaseActivity() {

	companion object {

		val launcher = SettingLauncher()

	}

	class SettingLauncher internal constructor() {

		fun start(context: Context) = context.startActivity(Intent(context, SettingActivity::class.java))

	}

	private lateinit var binding: ActivitySettingsBinding
	private val adapter = SettingAdapter()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivitySettingsBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.ivBack.setOnSafeClickListener { finish() }
		binding.rvSetting.apply {
			layoutManager = LinearLayoutManager(context)
			setHasFixedSize(true)
			adapter = this@SettingActivity.adapter
			// Every row gets the same left, right and bottom inset, and only adapter position 0
			// also gets a top inset, so the gap above the first row differs from the gaps between
			// rows. toInt truncates the dimension values to whole pixels.
			addItemDecoration(object : RecyclerView.ItemDecoration() {

				private val horizontalSpacing =
					resources.getDimension(R.dimen.change_60px).toInt()
				private val bottomSpacing =
					resources.getDimension(R.dimen.change_126px).toInt()
				private val firstItemTopSpacing =
					resources.getDimension(R.dimen.change_66px).toInt()

				override fun getItemOffsets(
					outRect: Rect,
					view: View,
					parent: RecyclerView,
					state: RecyclerView.State
				) {
					super.getItemOffsets(outRect, view, parent, state)
					outRect.set(
						horizontalSpacing,
						if (parent.getChildAdapterPosition(view) == 0) firstItemTopSpacing else 0,
						horizontalSpacing,
						bottomSpacing
					)
				}
			})
		}

		binding.tvTitle.setOnSafeClickListener { }
		loadSettings()
	}

	/**
	 * Public, so it can be called again to refresh the list, and each call uploads another show
	 * event.
	 */
	fun loadSettings() {
		adapter.update(SettingDataProvider.getSettingList(this))
		Analytics.upload(
			AnalyticsEvent().apply { setOperation("f000_setting_show") }
		)
	}
}
