/*
 * Stores coupons through the DAO: it marks them bound or disposed, reads them back as Flows
 * filtered to live entries, and prices a product against a coupon. Products map to module codes 1
 * or 16, and a coupon's targetModule is read as a bit mask over these codes.
 */
package com.tortetix.libpay.db

import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayPeriod
import com.tortetix.libpay.product.PayProduct
import coupon.CouponDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.coupon.CouponRequest
import java.util.Date

class CouponRepository(private val couponDao: CouponDao) {


  suspend fun bindCoupon(coupon: Coupon) {
    bindCoupons(listOf(coupon))
  }

  /**
   * Coupons whose endDate is not after now are dropped first, so they are neither flagged nor
   * written back.
   */
  suspend fun bindCoupons(coupons: List<Coupon>) {
    val now = Date().time
    couponDao.update(coupons.asSequence().filter {
      now < it.endDate
    }.toList().onEach { it -> it.bind = true })
  }

  suspend fun disposeCoupon(coupon: Coupon) {
    coupon.disposed = true
    couponDao.update(coupon)
  }

  // Creates a reduce coupon valid for half an hour for the given module
  fun createCoupon(module: Int): Coupon {
    val now = Date().time
    when (module) {
      1 -> {
        return Coupon("", now, now + 1800000, 0, module, "none", false, 0L, 2000, 0f)
      }
      16 -> {
        return Coupon("", now, now + 1800000, 0, module, "none", false, 0L, 200, 0f)
      }
      else -> {
        throw IllegalArgumentException("module=$module not support!")
      }
    }


  }

  /**
   * Any product that is neither a monthly creator premium nor a single purchase gets 0.
   */
  fun getModuleForProduct(product: PayProduct): Int {
    if (product.productType == "premium" && product.period == PayPeriod.CREATOR.monthly) {
      return 1
    }
    if (product.productType == "single") {
      return 16
    }
    return 0
  }

  fun getUsableCoupons(couponRequest: CouponRequest): Flow<List<Coupon>> {
    return couponDao.queryByModule(couponRequest.pageSize).map { list ->
      return@map list.filter {
        (it.endDate - Date().time) > 0 && !it.disposed && it.bind
      }
    }
  }

  fun getUsableCouponsForProduct(product: PayProduct): Flow<List<Coupon>> {
    return couponDao.queryByModule(getModuleForProduct(product)).map { list ->
      return@map list.filter {
        (it.endDate - Date().time) > 0 && !it.disposed && it.bind
      }
    }
  }

  /**
   * If the module has no coupons at all, a new coupon is built, inserted and returned with the id
   * the insert gave; bind is not checked here.
   */
  fun getUsableUnbindCoupons(couponRequest: CouponRequest): Flow<List<Coupon>> {
    //先查询属于module的卡券
    return couponDao.queryByModule(couponRequest.pageSize).map { list ->
      val usable = if (list.isNotEmpty()) {
        //存在卡券，筛选未超时、未销毁的
        list.filter { (it.endDate - Date().time) > 0 && !it.disposed }
      } else {
        //不存在卡券，创建新卡券
        val newCoupon = listOf(createCoupon(couponRequest.pageSize))
        newCoupon[0].id = couponDao.insert(newCoupon[0])
        newCoupon
      }
      return@map usable
    }
  }

  /**
   * Type 0 subtracts a fixed amount; type 1 subtracts a fraction, e.g. price 1000 with discount
   * 0.2 gives 800; type 2 makes it free; any other type keeps the full price.
   */
  fun discountAmount(price: Long, coupon: Coupon): Long {
    when (coupon.type) {
      0 -> return price - coupon.reduceAmount
      1 -> return price - (price * coupon.discount).toLong()
      2 -> return 0
    }
    return price
  }

  fun getDiscountedPrice(product: PayProduct, coupon: Coupon): Long {
    val price = product.price
    if (!isCouponUsable(product, coupon)) {
      return price
    }
    return discountAmount(price, coupon)
  }

  /**
   * -1 matches every product and 0 none; otherwise all bits of the product's module must be set,
   * e.g. target 17 with a single product (16): 17 and 16 = 16, so true.
   */
  fun matchesModule(product: PayProduct, module: Int): Boolean {
    if (module == -1) return true
    if (module == 0) return false
    val moduleForProduct = getModuleForProduct(product)
    return (module and moduleForProduct) == moduleForProduct
  }

  /**
   * The end date counts as still valid, and disposed and bind are not consulted.
   */
  fun isCouponUsable(product: PayProduct, coupon: Coupon): Boolean {
    val now = Date().time
    return when {
      !matchesModule(product, coupon.targetModule) -> false
      now <= coupon.endDate -> true
      else -> false
    }
  }


}
