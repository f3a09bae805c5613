/*
 * Exposes coupon storage as a singleton that forwards every call to one CouponRepository over the
 * PayDatabase coupon DAO. Writes suspend, lookups return Flows driven by the repository, and the
 * discount helpers compute synchronously.
 */
package app.coupon

import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.db.CouponRepository
import com.tortetix.libpay.db.PayDatabase
import com.tortetix.libpay.product.PayProduct
import com.video.ritmo.base.component.BaseApp
import kotlinx.coroutines.flow.Flow

object CouponManager {
    /**
     * Built on first use of CouponManager, so BaseApp.app must already be set by then.
     */
    private val repository = CouponRepository(PayDatabase.getDatabase(BaseApp.app).couponDao())
    suspend fun insertCoupon(coupon: Coupon) {
        repository.bindCoupon(coupon)
    }

    suspend fun deleteCoupon(coupon: Coupon) {
        repository.disposeCoupon(coupon)
    }

    /**
     * Reads through getUsableUnbindCoupons, while observeUsableCoupons below uses getUsableCoupons
     * with the same request.
     */
    fun observeCoupons(couponRequest: CouponRequest): Flow<List<Coupon>> {
        return repository.getUsableUnbindCoupons(couponRequest)
    }
    fun observeUsableCoupons(couponRequest: CouponRequest): Flow<List<Coupon>> {
        return repository.getUsableCoupons(couponRequest)
    }

    fun observeCouponsForProduct(product: PayProduct): Flow<List<Coupon>> {
        return repository.getUsableCouponsForProduct(product)
    }
    /**
     * Works from a raw amount, whereas getProductDiscount passes the whole product to
     * getDiscountedPrice.
     */
    fun getDiscountAmount(
        productAmount: Long,
        coupon: Coupon,
    ): Long {
        return repository.discountAmount(productAmount, coupon)
    }
    fun getProductDiscount(product: PayProduct, coupon: Coupon): Long {
        return repository.getDiscountedPrice(product, coupon)
    }
}
