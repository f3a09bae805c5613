/*
 * Shows the user's membership state in a settings row and opens the purchase flow on tap. The
 * holder observes billing results against the hosting activity. When a result carrying wxPayData
 * arrives, the row redraws itself, but only after the adapter has bound it once.
 */
package com.video.ritmo.ui.settings.adapter

import androidx.core.view.ViewCompat
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.billing.BillingData
import app.media.ClickUtils
import com.tortetix.libpay.product.PayPeriod
import com.tortetix.libpay.product.PremiumPayTarget
import com.video.ritmo.R
import com.video.ritmo.common.pay.BillingSession
import com.video.ritmo.common.pay.PayOrderQueryManager
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.pay.PayLaunchInput
import com.video.ritmo.ui.settings.data.SettingData
import java.util.Calendar

class PremiumViewHolder(
	itemView: View
) : AbsSettingViewHolder(itemView), Observer<BillingData> {

	private val icon: ImageView = ViewCompat.requireViewById(itemView, R.id.iv_vip_tag)
	private val stateText: TextView = ViewCompat.requireViewById(itemView, R.id.tv_vip_state)

	init {
		// The activity is the lifecycle owner, so the observation ends when the activity is
		// destroyed, and each created holder adds its own observer.
		BillingSession.payResultLiveData.observe(ClickUtils.findActivity(itemView.context) as LifecycleOwner, this)
	}

	override fun handleClick(data: SettingData) {
		// Rapid repeat taps are dropped before the purchase screen is launched.
		if (ClickUtils.isRapidClick()) return
		PayLaunchController.startPayActivity(
			itemView.context,
			PayLaunchInput.create(1, "setting")
		)
	}

	@SuppressLint("SetTextI18n")
	override fun bind(data: SettingData) {
		val orderPeriod: Calendar? = PayOrderQueryManager.getAccumulatedPeriod(PremiumPayTarget.instance.category)
		// Forever periods are checked before the null test: a dated period shows its expiry, and
		// null means no membership.
		if (PayPeriod.isForever(orderPeriod)) {
			stateText.text = "永久会员"
			icon.setImageResource(R.drawable.ic_vip_tag)
		} else if (orderPeriod != null) {
			val year = orderPeriod[Calendar.YEAR]
			// Calendar months are zero-based, so January's 0 becomes 1 in the text.
			val month = orderPeriod[Calendar.MONTH] + 1
			val day = orderPeriod[Calendar.DAY_OF_MONTH]
			stateText.text = "$year.$month.${day}到期"
			icon.setImageResource(R.drawable.ic_vip_tag)
		} else {
			stateText.text = "您还不是VIP哦"
			icon.setImageResource(R.drawable.ic_unhappy)
		}
		bound = true
	}

	override fun setClickCallback(callback: (position: Int) -> Unit) {
		itemView.setOnClickListener { callback(bindingAdapterPosition) }
	}

	private var bound = false
	override fun onChanged(data: BillingData) {
		// LiveData may deliver its current value as soon as the activity is active, which can be
		// before this holder is bound, and this flag skips those calls. bind reads nothing from
		// its argument, so any SettingData redraws the row.
		if (!bound) return
		if (data.wxPayData != null) {
			bind(SettingData(0, 0, "", 0))
		}
	}
}
