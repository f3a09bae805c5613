/*
 * Creates and parses PayProduct values keyed by ids shaped ritmo_tier_category_price_period.
 * createProduct builds the id via buildProductId and copies tier and category from the target.
 * parseProductId splits an id back into those parts. getProductForType picks a priced single
 * product or the local premium-forever product by tier, and throws for every other tier.
 */
package app.product

import com.tortetix.libpay.product.PayPeriod
import com.tortetix.libpay.product.PayProduct
import com.tortetix.libpay.product.PayTarget
import com.video.ritmo.common.pay.product.CategoryPayTarget
import com.video.ritmo.common.pay.product.LocalPayProducts
import com.video.ritmo.common.pay.product.ResourcePayTarget

object PayProductFactory {

    fun createProduct(price: Long, payPeriod: PayPeriod, payTarget: PayTarget): PayProduct {
        val productId = buildProductId(price, payPeriod, payTarget)
        return PayProduct(productId, payPeriod, price, payTarget.tier, payTarget.category)
    }

    fun createProductForTarget(target: PayTarget?): PayProduct {
        val price: Long
        price = when (target) {
            is ResourcePayTarget -> {
                300
            }

            is CategoryPayTarget -> {
                1000
            }

            else -> {
                // A null target also lands here and throws, so the later !! is only reached with a
                // non-null target.
                error("target:$target is not supported!")
            }
        }
        return createProduct(price, PayPeriod.forever, target!!)
    }

    fun parseProductId(productId: String): PayProduct {
        // 格式: ritmo_{类型}_{分类}_{价格}_{周期}
        val splitList = productId.split("_")

        // Index 0 is skipped. Missing parts fall back to empty strings and price 0. An underscore
        // inside a category shifts the later fields, since split is unlimited:
        // ritmo_single_a_b_300_x reads price from "b", giving 0.
        val type = splitList.getOrNull(1) ?: ""
        val function = splitList.getOrNull(2) ?: ""
        val price = splitList.getOrNull(3)?.toLongOrNull() ?: 0
        val duration = splitList.getOrNull(4) ?: ""
        val payPeriod = PayPeriod.parse(duration)

        return PayProduct(productId, payPeriod, price, type, function)
    }

    fun getProductForType(payTarget: PayTarget): PayProduct {
        return when (payTarget.tier) {
            "single" -> {
                createProductForTarget(payTarget)
            }

            "premium" -> {
                LocalPayProducts.premiumForever
            }

            "compose" -> {
                throw RuntimeException("not supported yet")
            }

            else -> {
                throw RuntimeException("unknown product type:${payTarget.tier}")
            }
        }
    }

    fun buildProductId(price: Long, payPeriod: PayPeriod, payTarget: PayTarget): String {
        return "ritmo_${payTarget.tier}_${payTarget.category}_${price}_${payPeriod.toDurationString()}"
    }
}
