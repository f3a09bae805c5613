/*
 * Follows one coupon through CouponManager against the pay database, which is emptied on the IO
 * dispatcher before each test. The coupon is offered by the module listing, stored, priced against
 * the monthly plan and then deleted.
 */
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
import com.tortetix.libpay.db.PayDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Before
import kotlinx.coroutines.Dispatchers
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponTest {

    /** The pay database outlives one test's app: start each test with no coupons or orders. */
    @Before
    fun clearPayDatabase() = runBlocking(Dispatchers.IO) {
        PayDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()
    }

    @Test
    fun storedCouponDiscountsItsProductUntilDisposed() = runBlocking {
        val monthly = LocalPayProducts.premiumMonthly
        // the first look at the subscription module makes its 30-minute coupon, not yet bound
        val offered = CouponManager.observeCoupons(CouponRequest.Builder().withPageSize(1).build()).first().single()
        // Before insertCoupon the offered coupon is not stored yet, so the monthly plan has no
        // coupons.
        assertTrue(CouponManager.observeCouponsForProduct(monthly).first().isEmpty())

        CouponManager.insertCoupon(offered)
        val usable = CouponManager.observeCouponsForProduct(monthly).first().single()
        // The value returned is the price after the reduction: a 2000 reduction on the monthly
        // plan gives monthly.price - 2000.
        assertEquals(monthly.price - 2000, CouponManager.getProductDiscount(monthly, usable))
        // a template coupon does not discount a subscription
        val templateCoupon = Coupon("", 0, Long.MAX_VALUE, targetModule = Coupon.TARGET_MODULE_TEMPLATE, reduceAmount = 200, discount = 0f)
        // A coupon aimed at the template module leaves the subscription's price unchanged.
        assertEquals(monthly.price, CouponManager.getProductDiscount(monthly, templateCoupon))

        CouponManager.deleteCoupon(usable)
        // After deleteCoupon the product's list is empty again.
        assertTrue(CouponManager.observeCouponsForProduct(monthly).first().isEmpty())
    }
}
