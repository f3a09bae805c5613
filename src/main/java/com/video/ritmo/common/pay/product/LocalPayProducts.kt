/*
 * Defines the monthly, yearly and forever premium products, each built by PayProductFactory on
 * first access. LazyThreadSafetyMode.NONE adds no locking, so this first access is not guarded
 * when several threads make it at once.
 */
package com.video.ritmo.common.pay.product

import app.product.PayProductFactory
import com.tortetix.libpay.product.PayPeriod
import com.tortetix.libpay.product.PayProduct
import com.tortetix.libpay.product.PremiumPayTarget

/**
 *
 * 管理本地商品定义的地方。
 */
object LocalPayProducts {

    val premiumMonthly: PayProduct by lazy(LazyThreadSafetyMode.NONE) {
        PayProductFactory.createProduct(
            3800, PayPeriod.monthly, PremiumPayTarget.instance
        )
    }

    val premiumYearly: PayProduct by lazy(LazyThreadSafetyMode.NONE) {
        PayProductFactory.createProduct(
            16800, PayPeriod.yearly, PremiumPayTarget.instance
        )
    }

    val premiumForever: PayProduct by lazy(LazyThreadSafetyMode.NONE) {
        PayProductFactory.createProduct(
            28800, PayPeriod.forever, PremiumPayTarget.instance
        )
    }

}
