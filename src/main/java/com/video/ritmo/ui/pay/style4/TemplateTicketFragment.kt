/*
 * Renders a ticket-style coupon card inside a padded frame for the activity-scoped pay flow. Each
 * coupon value emitted by Style4ViewModel rebuilds the ticket from PayViewModel's input. The
 * product is resolved from the input's material response, tracking events are sent, and the
 * product is stored as Style4ViewModel.defaultProduct. The price is then written onto the ticket,
 * discounted when a coupon is present.
 */
package com.video.ritmo.ui.pay.style4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import app.coupon.CouponManager
import app.device.DeviceHelper
import app.product.PayProductFactory
import app.support.PayTracker
import app.ticket.TicketFactory
import com.tortetix.libpay.coupon.Coupon
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.common.pay.product.ResourcePayTarget
import com.video.ritmo.R
import com.video.ritmo.ui.pay.PayViewModel
import com.video.ritmo.widgets.TicketView
import kotlin.LazyThreadSafetyMode

class TemplateTicketFragment : BaseFragment() {
    private val style4ViewModel by activityViewModels<Style4ViewModel>()
    private val payViewModel by activityViewModels<PayViewModel>()
    /**
     * Created once per fragment instance and reused when the view is recreated, which is why it
     * must be detached from any previous parent before being added again.
     */
    private val couponView by lazy(LazyThreadSafetyMode.NONE) { TicketView(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val pipContainer = FrameLayout(requireContext())
        (couponView.parent as? ViewGroup)?.removeView(couponView)

        val couponContainer = pipContainer.apply {
            addView(couponView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                val marginHorizontal = resources.getDimension(R.dimen.change_66px).toInt()
                setMargins(marginHorizontal, 0, marginHorizontal, 0)
            })
        }

        return couponContainer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops callbacks after onDestroyView, and on
        // re-observation LiveData redelivers its latest value, so a recreated view is filled
        // again.
        style4ViewModel.ticketCouponLiveData.observe(viewLifecycleOwner) { couponInfo ->
            updateTicketInfo(couponInfo)
        }
    }

    private fun updateTicketInfo(couponInfo: Coupon?) {
        // With no input nothing is rendered; with input but no materialResp the ticket is shown
        // without a price and no tracking fires.
        payViewModel.input?.let { input ->
            val ticketInfo = TicketFactory.createTicket(requireContext(), input.style, couponInfo)
            input.materialResp?.let { materialResp ->
                val payProduct = PayProductFactory.getProductForType(ResourcePayTarget(materialResp.function, null, materialResp))

                // These events fire on every coupon emission, not just the first.
                PayTracker.trackOrderCreated(payViewModel.input, payProduct)
                PayTracker.trackPopShow(payViewModel.input, arrayOf(payProduct), "1")

                style4ViewModel.defaultProduct = payProduct
                val productOriginalPrice = payProduct.price
                // With a coupon, the main price shows the discounted amount and the subtitle shows
                // the original price formatted with a yen sign; without one, only the original
                // price is shown.
                if (couponInfo != null) {
                    val discountedPrice = CouponManager.getProductDiscount(payProduct, couponInfo)
                    ticketInfo.setPrice(DeviceHelper.formatPrice(discountedPrice))
                    val originalPrice = getString(R.string.pay_origin_price, DeviceHelper.formatPriceWithYen(productOriginalPrice))
                    ticketInfo.setSubTitle(originalPrice)
                } else {
                    ticketInfo.setPrice(DeviceHelper.formatPrice(productOriginalPrice))
                }
            }
            couponView.setInfo(ticketInfo)
        }
    }
}
