/*
 * Shows a premium purchase screen with monthly, yearly and permanent options, logs its display and
 * dismissal, and starts billing for the selected option. onCreateView inflates a tall or short
 * layout, wires the clicks, registers one view group per product with productSelector (yearly
 * selected first), then fills in the prices. A coupon flow for the monthly product puts in a
 * discounted monthly price and starts a countdown; when the countdown completes, the full price
 * comes back. The selection callbacks restyle the groups, and payWithSelection maps the selected
 * key back to a product.
 */
package com.video.ritmo.ui.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.billing.BillingData
import app.coupon.CouponManager
import app.device.DeviceHelper
import app.media.ClickUtils
import app.media.ScreenUtils
import app.support.PayTracker
import support.SelectGroup
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayPeriod
import com.tortetix.libpay.product.PayProduct
import com.tortetix.libpay.product.PremiumPayTarget
import com.video.ritmo.R
import com.video.ritmo.base.utils.setGone
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.common.pay.PayOrderQueryManager
import com.video.ritmo.common.pay.product.LocalPayProducts
import com.video.ritmo.databinding.FragmentPayStyle1LongBinding
import com.video.ritmo.utils.CountDownUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import java.util.Calendar
import java.util.Date

@SuppressLint("SetTextI18n")
class Style1PayFragment : BasePayFragment(), SelectGroup.Listener<View> {

    private lateinit var binding: FragmentPayStyle1LongBinding
    private val monthlyProduct: PayProduct = LocalPayProducts.premiumMonthly
    private val yearlyProduct: PayProduct = LocalPayProducts.premiumYearly
    private val permanentProduct: PayProduct = LocalPayProducts.premiumForever
    /**
     * Keyed by productId. Each group holds the views in a fixed order: index 0 is the clickable
     * TextView, index 1 is the price TextView, and index 2 is a hint view or null.
     */
    private val productSelector: SelectGroup<View> = SelectGroup()

    /**
     * Holds the running coupon countdown, so a new coupon emission can cancel the old countdown
     * before it starts another.
     */
    private var countDownTimer: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val view = inflater.inflate(
            if (ScreenUtils.isTallScreen(context)) R.layout.fragment_pay_style1_long
            else R.layout.fragment_pay_style1_short,
            container,
            false
        )
        // The long binding class is bound to whichever layout was inflated, so both layouts must
        // contain every view id this binding expects, or bind fails.
        binding = FragmentPayStyle1LongBinding.bind(view)

        binding.apply {
            tvMonthly.setOnClickListener { productSelector.select(monthlyProduct.productId) }
            tvYearly.setOnClickListener { productSelector.select(yearlyProduct.productId) }
            tvForever.setOnClickListener { productSelector.select(permanentProduct.productId) }
            tvPayButton.setOnClickListener {
                // Taps for which isRapidClick is true are dropped before payWithSelection runs.
                if (ClickUtils.isRapidClick()) {
                    return@setOnClickListener
                }
                payWithSelection()
            }
            icPayCancel.setOnClickListener {
                PayTracker.trackCloseSubscription(
                    viewModel.input,
                    arrayOf(
                        monthlyProduct,
                        yearlyProduct,
                        permanentProduct
                    )
                )
                // The activity is finished inside the runAfterAd block rather than straight away.
                runAfterAd {
                    activity?.finish()
                }
            }
            // The groups are registered, and yearly is preselected, before the prices are filled
            // in and the coupon collector starts.
            setupProductGroups()
            configureProductUi()
        }
        PayTracker.trackOrderCreated(
            viewModel.input,
            monthlyProduct,
            yearlyProduct,
            permanentProduct
        )
        PayTracker.trackPopShow(
            viewModel.input,
            arrayOf(monthlyProduct, yearlyProduct, permanentProduct),
            "2"
        )
        return binding.root
    }


    private fun configureProductUi() {
        binding.apply {
            tvMonthlyPrice.setText(DeviceHelper.formatPrice(monthlyProduct.price))
            tvYearlyPrice.setText(DeviceHelper.formatPrice(yearlyProduct.price))
            tvForeverPrice.setText(DeviceHelper.formatPrice(permanentProduct.price))
            // Truncating integer division gives the monthly figure: a yearly price of 12500 shows
            // as 1041 per month.
            tvPriceDetail.text =
                "仅" + DeviceHelper.formatPriceWithYen(yearlyProduct.price / 12L, true) + "/每月"
            val paidState = PayOrderQueryManager.getPremiumPaidStatus()
            // flowOn moves only the upstream coupon lookup to IO, and collection runs in
            // lifecycleScope. Only the first coupon in each list is used. Empty lists are filtered
            // out, so the full monthly price stays until a non-empty list arrives, and each later
            // emission runs updateDiscountUi again.
            CouponManager.observeCouponsForProduct(monthlyProduct).flowOn(Dispatchers.IO)
                .map { it.firstOrNull() }
                .filterNotNull()
                .onEach { monthlyCoupon ->
                    updateDiscountUi(true, monthlyCoupon)
                }.launchIn(lifecycleScope).start()
            // The membership line is refreshed only for status 3. Otherwise tvVipState keeps its
            // layout text.
            if (paidState == 3) {
                updateMembershipStatus()
            }
        }
    }

    /**
     * Called with true and a coupon, it shows the discounted price, the struck-through original
     * price and a countdown. Called with false or a null coupon, it hides the hint and timer and
     * restores the full monthly price.
     */
    private fun updateDiscountUi(b: Boolean, monthlyCoupon: Coupon?) {
        if (b && monthlyCoupon != null) {
            // 显示优惠后价格
            val discount =
                CouponManager.getProductDiscount(
                    monthlyProduct,
                    monthlyCoupon
                )
            binding.tvMonthlyPrice.setText(DeviceHelper.formatPrice(discount))
            binding.tvMonthlyHint.setVisible()
            binding.tvMonthlyHint.setText(
                getString(
                    R.string.pay_origin_price,
                    DeviceHelper.formatPrice(monthlyProduct.price)
                )
            )
            binding.flTimerLayer.setVisible()
            // endDate and Date().time are both in milliseconds, so dividing by 1000 gives seconds
            // left. A coupon ending 90,000 ms from now gives 90.
            var diff =
                (monthlyCoupon.endDate - Date().time) / 1000
            // Cancelling first keeps only one countdown writing to stopWatch when coupons are
            // emitted more than once.
            countDownTimer?.cancel()
            // Each tick passes its value to stopWatch. The completion block calls this method
            // again with false, which runs the else branch and removes the discount display.
            countDownTimer = CountDownUtils.countDownMinute(lifecycleScope, diff.toInt(), 1000, {
                binding.stopWatch.setTime(it)
            }, {
                updateDiscountUi(false, null)
            })
        } else {
            binding.flTimerLayer.setGone()
            binding.tvMonthlyHint.setGone()
            binding.tvMonthlyPrice.setText(DeviceHelper.formatPrice(monthlyProduct.price))
        }
    }

    private fun setupProductGroups() {
        productSelector.setListener(this)
        // Each group: clickable container, price text, optional hint text
        productSelector.addGroup(
            monthlyProduct.productId,
            arrayOf(
                binding.tvMonthly,
                binding.tvMonthlyPrice,
                binding.tvMonthlyHint.apply {
                    // This gives the original-price hint its strike-through look next to the
                    // discounted price.
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }
            )
        )
        productSelector.addGroup(
            yearlyProduct.productId,
            arrayOf(
                binding.tvYearly,
                binding.tvYearlyPrice,
                binding.tvPriceDetail
            )
        )
        // The permanent option has no hint view, so slot 2 is null. The selection callbacks read
        // that slot with getOrNull and a safe cast, so null is tolerated there.
        productSelector.addGroup(
            permanentProduct.productId,
            arrayOf(
                binding.tvForever,
                binding.tvForeverPrice,
                null
            )
        )
        productSelector.initSelection(yearlyProduct.productId)
    }

    private fun payWithSelection() {
        // Any key that is neither monthly nor yearly, null included, buys the permanent product.
        val targetProduct = when (productSelector.getSelectedKey()) {
            monthlyProduct.productId -> monthlyProduct
            yearlyProduct.productId -> yearlyProduct
            else -> permanentProduct
        }
        launchBilling(targetProduct)
    }

    private fun updateMembershipStatus() {
        val accumulated = PayOrderQueryManager.getAccumulatedPeriod(
            PremiumPayTarget.instance.category
        )
        // The forever case is checked first, so a forever period never shows an expiry date.
        val isForever = PayPeriod.isForever(accumulated)
        if (isForever) {
            binding.tvVipState.text = "永久会员"
            binding.ivVipTag.setImageResource(R.drawable.ic_vip_tag)
        } else if (accumulated != null) {
            val year = accumulated.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so 0 becomes 1. Nothing is zero-padded, so month 3
            // and day 7 show as ".3.7".
            val month = accumulated.get(Calendar.MONTH) + 1
            val day = accumulated.get(Calendar.DAY_OF_MONTH)
            binding.tvVipState.text = "${year}.${month}.${day}到期"
            binding.ivVipTag.setImageResource(R.drawable.ic_vip_tag)
        } else {
            binding.tvVipState.text = "您还不是VIP哦"
            binding.ivVipTag.setImageResource(R.drawable.ic_unhappy)
        }
    }

    override fun onSelected(key: String?, group: List<View>): Boolean {
        // Slots 0 and 1 are cast to TextView without a check, so every registered group must put
        // TextViews there.
        group[0].setBackgroundResource(R.drawable.ic_product_select)
        (group[0] as TextView).setTextColor(Color.BLACK)
        (group[1] as TextView).setTextColor(Color.BLACK)
        (group.getOrNull(2) as? TextView)?.setTextColor(Color.parseColor("#96000000"))
        return true
    }

    /**
     * This mirrors onSelected: the unselected background and white text, with the hint slot again
     * optional.
     */
    override fun onUnselected(key: String?, group: List<View>): Boolean {
        group[0].setBackgroundResource(R.drawable.ic_product_unselect)
        (group[0] as TextView).setTextColor(Color.WHITE)
        (group[1] as TextView).setTextColor(Color.WHITE)
        (group.getOrNull(2) as? TextView)?.setTextColor(Color.parseColor("#96FFFFFF"))
        return true
    }

    /**
     * The base handling always runs first. Only a successful payment closes the activity, and a
     * failed one leaves the screen open so the user can try again.
     */
    override fun onPayComplete(success: Boolean, data: BillingData) {
        super.onPayComplete(success, data)
        if (success) {
            requireActivity().finish()
        }
    }

    /**
     * A back press logs the same close event as the cancel icon, then leaves the result to the
     * base class.
     */
    override fun handleBackPressed(): Boolean {
        PayTracker.trackCloseSubscription(
            viewModel.input,
            arrayOf(
                monthlyProduct,
                yearlyProduct,
                permanentProduct
            )
        )
        return super.handleBackPressed()
    }

}
