/*
 * Keeps coupon state shared by the pay pages: requestCoupons starts two coroutines in
 * viewModelScope that collect usable coupons (page sizes 16 and 1), keep the first of each list,
 * store it in a field and post it to LiveData.
 */
package com.video.ritmo.ui.pay.style4

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coupon.CouponManager
import app.coupon.CouponRequest
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Style4ViewModel : ViewModel() {
  var ticketCoupon: Coupon? = null
    private set
  var subCoupon: Coupon? = null
    private set
  var selectedProduct: PayProduct? = null
  var defaultProduct: PayProduct? = null
  val ticketCouponLiveData = MutableLiveData<Coupon?>()
  val subCouponLiveData = MutableLiveData<Coupon>()

  fun requestCoupons() {
    viewModelScope.launch(Dispatchers.Main) {

      launch {
        CouponManager.observeUsableCoupons(
          CouponRequest.Builder()
            .withPageSize(16)
            .build()
        )
          .collect { coupons ->
            ticketCoupon = coupons.firstOrNull()
            // Null is posted too, so observers learn when no ticket coupon is left.
            ticketCouponLiveData.postValue(ticketCoupon)
          }
      }

      launch {
        CouponManager.observeUsableCoupons(
          CouponRequest.Builder()
            .withPageSize(1)
            .build()
        )
          .collect { coupons ->
            subCoupon = coupons.firstOrNull()
            // An empty list posts nothing, so this LiveData keeps its last coupon.
            subCoupon?.let { subCouponLiveData.postValue(it) }
          }
      }
    }
  }
}
