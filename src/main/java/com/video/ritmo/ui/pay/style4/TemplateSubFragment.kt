/*
 * Shows the subscription plan page: it prints the prices of the monthly, yearly and forever
 * products, stores the chosen plan in the activity-scoped Style4ViewModel, and reprices the
 * monthly plan when a subscription coupon arrives. bindPrices runs from onViewCreated, after the
 * binding exists, and also sends the tracking events.
 */
package com.video.ritmo.ui.pay.style4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.coupon.CouponManager
import app.device.DeviceHelper
import app.support.PayTracker
import com.tortetix.libpay.coupon.Coupon
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.common.pay.product.LocalPayProducts
import com.video.ritmo.databinding.FragmentTemplateSubBinding
import com.video.ritmo.ui.pay.PayViewModel
import com.video.ritmo.widgets.SingleSelectedLayout

class TemplateSubFragment : BaseFragment() {
  private lateinit var binding: FragmentTemplateSubBinding

  private val styleViewModel: Style4ViewModel by activityViewModels()

  private val payViewModel: PayViewModel by activityViewModels()

  private val monthProduct = LocalPayProducts.premiumMonthly // 月度方案
  private val yearProduct = LocalPayProducts.premiumYearly // 年度方案
  private val halfYearProduct = LocalPayProducts.premiumForever

  private fun updateTicketPrice(coupon: Coupon) {

    // Only coupons whose targetModule has its lowest bit set change the monthly plan; for example
    // 3 qualifies and 2 does not, and other coupons leave the prices set by bindPrices.
    if (coupon.targetModule and 1 == 1) {

      binding.subMonth.setPriceText(
        DeviceHelper.formatPriceWithYen(
          CouponManager.getProductDiscount(monthProduct, coupon)
        )
      )
      binding.subMonth.setHintText(getString(R.string.pay_origin_price, DeviceHelper.formatPriceWithYen(monthProduct.price)))
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentTemplateSubBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    bindPrices()

    // Monthly is the default choice until the listener reports another position.
    styleViewModel.selectedProduct = monthProduct

    binding.singleSelectedLayout.listener = (object : SingleSelectedLayout.SelectionListener {
      override fun onItemSelected(
        itemView: SingleSelectedLayout.Checkable, position: Int, selected: Boolean
      ) {
        if (selected) {
          // Position 1 picks yearly, 2 forever, and any other position falls back to monthly;
          // deselection events leave the choice unchanged.
          styleViewModel.selectedProduct = when (position) {
            1 -> yearProduct
            2 -> halfYearProduct
            else -> monthProduct
          }
        }
      }
    })
  }

  private fun bindPrices() {
    // 月度
    binding.subMonth.setPriceText(DeviceHelper.formatPriceWithYen(monthProduct.price))
    // 年度
    binding.subYear.setPriceText(DeviceHelper.formatPriceWithYen(yearProduct.price))
    // The hint shows the yearly price divided by 12 as a per-month figure.
    binding.subYear.setHintText(
      getString(
        R.string.pay_plan_price_only_month, DeviceHelper.formatPriceWithYen(yearProduct.price / 12)
      )
    )
    binding.subForever.setPriceText(DeviceHelper.formatPriceWithYen(halfYearProduct.price))

    // Observing with viewLifecycleOwner stops updates once the view is destroyed; a coupon the
    // LiveData already holds is delivered when observing starts.
    styleViewModel.subCouponLiveData.observe(this.viewLifecycleOwner) { coupon ->
      updateTicketPrice(coupon)
    }

    PayTracker.trackOrderCreated(payViewModel.input, monthProduct, yearProduct, halfYearProduct)
    PayTracker.trackPopShow(
      payViewModel.input, arrayOf(monthProduct, yearProduct, halfYearProduct), "2"
    )
  }
}
