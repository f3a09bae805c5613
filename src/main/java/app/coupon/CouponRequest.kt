/*
 * Holds coupon query options; the private constructor forces creation through Builder, which
 * copies its pageSize (default 16) into the built request.
 */
package app.coupon

class CouponRequest
private constructor() {
    var pageSize = 16

    class Builder {
        var pageSize = 16

        fun build(): CouponRequest {
            val couponRequest = CouponRequest()
            couponRequest.pageSize = pageSize
            return couponRequest
        }

        fun withPageSize(pageSize: Int): Builder {
            this.pageSize = pageSize
            return this
        }
    }
}
