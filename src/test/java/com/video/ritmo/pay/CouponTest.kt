package com.video.ritmo.pay

import app.coupon.CouponManager
import app.coupon.CouponRequest
import com.tortetix.libpay.coupon.Coupon
import com.video.ritmo.common.pay.product.LocalPayProducts
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponTest {

    @Test
    fun storedCouponDiscountsItsProductUntilDisposed() = runBlocking {
        val monthly = LocalPayProducts.premiumMonthly
        // the first look at the subscription module makes its 30-minute coupon, not yet bound
        val offered = CouponManager.observeCoupons(CouponRequest.Builder().withPageSize(1).build()).first().single()
        assertTrue(CouponManager.observeCouponsForProduct(monthly).first().isEmpty())

        CouponManager.insertCoupon(offered)
        val usable = CouponManager.observeCouponsForProduct(monthly).first().single()
        assertEquals(monthly.price - 2000, CouponManager.getProductDiscount(monthly, usable))
        // a template coupon does not discount a subscription
        val templateCoupon = Coupon("", 0, Long.MAX_VALUE, targetModule = Coupon.TARGET_MODULE_TEMPLATE, reduceAmount = 200, discount = 0f)
        assertEquals(monthly.price, CouponManager.getProductDiscount(monthly, templateCoupon))

        CouponManager.deleteCoupon(usable)
        assertTrue(CouponManager.observeCouponsForProduct(monthly).first().isEmpty())
    }
}
