/*
 * Keeps in-memory caches of the user's orders and answers what the user owns for each resource.
 * initialize registers two callbacks. Order query results rebuild every cache through
 * replaceOrderCache, and purchase results are appended through recordPurchase. replaceOrderCache
 * recomputes each order's state, keeps state-3 orders in productOrders and keeps the highest state
 * per resourceId in paidStatusMap. getPaidStatus, getPremiumPaidStatus and getAccumulatedPeriod
 * only read these caches, so they return 0 or null until a result has arrived.
 */
package com.video.ritmo.common.pay

import app.billing.BillingData
import logging.Logger
import app.media.logDebug
import app.media.logInfo
import app.media.update
import app.order.PaidOrder
import app.period.PeriodAccumulator
import app.product.PayProductFactory
import com.tortetix.libpay.product.PayPeriod
import com.tortetix.libpay.product.PayProduct
import com.tortetix.libpay.product.PremiumPayTarget
import com.tortetix.libpay.query.PayOrderQueryProvider
import com.video.ritmo.base.utils.MmkvUtils
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlin.math.min

object PayOrderQueryManager {

    /**
     * The debug screen writes true or false under this key. It is read once, so later changes to
     * the key are not seen.
     */
    private val shortenPeriod by lazy {
        MmkvUtils.getBoolean("is_shorten_product_period", false)
    }

    private val productProvider = PayProductFactory

    // 缓存的用户拥有的订单
    val productOrders = Collections.synchronizedList<PaidOrderEntry>(mutableListOf())

    // 订单状态缓存
    val paidStatusMap: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())

    // 用户所有订单缓存
    val paidOrderCache = Collections.synchronizedList(mutableListOf<PaidOrder>())

    /**
     * Each call adds another query callback and another observer.
     */
    fun initialize() {
        PayOrderQueryProvider.queryOrders { orders, fromServer ->
            val queryTime = if (fromServer) {
                PayOrderQueryProvider.syncStateRef.getCurrentTime()
            } else {
                System.currentTimeMillis()
            }
            replaceOrderCache(orders, queryTime, fromServer)
        }
        BillingSession.payResultLiveData.observeForever {
            recordPurchase(it)
        }
    }

    /**
     * Builds one debug dump of paidOrderCache with one line per order. A state outside 0 to 3 gets
     * no status label.
     */
    fun logOrderStatus(fromServer: Boolean) {
        val infoStr = StringBuilder("\n\n")
            .append("==============更新客户端订单状态, from:")
            .apply {
                if (fromServer) {
                    append("服务器")
                } else {
                    append("数据库")
                }
            }
            .append("==============")
            .appendLine()
        paidOrderCache.forEach {
            infoStr.append("商品id: ")
                .append(it.productId)
                .append("  交易时间:")
                .append(it.time)
                .append("  交易金额:")
                .append(it.price)
                .append("(分)")
                .append("  支付状态:")
                .apply {
                    when (it.state) {
                        0 -> append("未知状态 -> 未支付")
                        3 -> append("已支付[√]")
                        2 -> append("免费状态[√]")
                        1 -> append("已过期[×]")
                    }
                }
                .appendLine()
        }
        logDebug("PayOrderManager", infoStr.toString())
    }

    /**
     * Clearing before the refill means a resource with no orders in the new list reads as 0
     * afterwards. paidOrderCache receives the whole list, including orders whose product id fails
     * to parse, but the other two caches skip those orders.
     */
    private fun replaceOrderCache(list: List<PaidOrder>, queryTime: Long, fromServer: Boolean) {
        paidStatusMap.clear()
        productOrders.clear()
        paidOrderCache.update(list)
        list.forEach {
            val productId = it.productId
            val product = productProvider.parseProductId(productId)
            if (isInvalidProduct(product)) {
                logInfo("PayOrderManager", "解析失败的商品id: $product")
                return@forEach
            }
            val purchaseTime = it.time
            // Overwrites it.state in place, so the checks below see the recomputed state, not the
            // one from the query.
            updateOrderStatus(it, product, queryTime)
            if (it.state == 3) {
                // 缓存当前用户拥有的产品订单
                productOrders.add(PaidOrderEntry(it, product))
            }
            // Keeps the largest state per resource whatever the list order. For example, an
            // expired order (1) and a paid order (3) for one resource leave 3.
            val historyStatus = paidStatusMap[product.resourceId]
            if (historyStatus == null || it.state > historyStatus) {
                paidStatusMap[product.resourceId] = it.state
            }
        }
        if (Logger.isEnabled()) {
            logOrderStatus(fromServer)
        }
    }

    /**
     * A zero price, an empty type or an empty period marks an unparsed product id.
     */
    private fun isInvalidProduct(product: PayProduct): Boolean {
        return product.price == 0L || product.productType.isEmpty() || product.period.isEmpty
    }

    /**
     * Expiry wins and gives 1. Otherwise channel 1 gives 3 and any other channel gives 0, so this
     * method never sets 2. If the purchase time throws, 0 is used instead.
     */
    fun updateOrderStatus(order: PaidOrder, product: PayProduct, queryTime: Long) {
        // 更新订单状态
        val period = product.period
        val purchaseMillis = try {
            Date(order.time).time
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: 0L
        if (period.isExpired(purchaseMillis, queryTime, isShortenPeriod())) {
            order.state = 1
        } else if (order.channel == 1) {
            order.state = 3
        } else {
            // 未支付
            order.state = 0
        }
    }

    fun getPremiumPaidStatus(): Int {
        val category = PremiumPayTarget.instance.category
        return paidStatusMap[category] ?: 0
    }


    /**
     * Sums the periods of owned orders for the resource and applies the total from the earliest
     * purchase time. For example, monthly orders bought at times A and B, with A before B, give
     * two months starting at A. A forever period returns the infinite calendar at once, and no
     * match returns null.
     */
    fun getAccumulatedPeriod(resourceId: String): Calendar? {
        val periodAccumulator = PeriodAccumulator()
        var purchasedMillis = 0L
        // 订阅包含的周期计算
        productOrders.forEach {
            val product = it.product
            if (product.resourceId != resourceId) {
                return@forEach
            }
            val period = product.period
            // 终身会员，直接返回
            if (period.isForever) {
                return PayPeriod.infiniteCalendar
            }
            // apply returns the timestamp itself, and the block keeps the minimum, with 0 meaning
            // not yet set.
            val productPurchaseTime = Date(it.paidOrder.time).time.apply {
                if (purchasedMillis == 0L) {
                    purchasedMillis = this
                } else {
                    purchasedMillis = min(purchasedMillis, this)
                }
            }
            periodAccumulator.add(period)
        }
        if (purchasedMillis == 0L) {
            return null
        }
        val totalPeriod = periodAccumulator.build()
        logDebug("PayOrderManager", "res:$resourceId, 累积周期:$totalPeriod")
        return totalPeriod.computePayCalendar(purchasedMillis, isShortenPeriod())
    }


    fun getPaidStatus(resourceId: String): Int {
        return paidStatusMap[resourceId] ?: 0
    }

    fun isShortenPeriod(): Boolean = shortenPeriod


    /**
     * Marks a just-finished purchase as paid (3) in all three caches without waiting for a query,
     * then persists it through the provider.
     */
    fun recordPurchase(purchase: BillingData) {
        val queryHelper = PayOrderQueryProvider
        val currentServerTime = queryHelper.syncStateRef.getCurrentTime()
        // 10 位的时间戳以秒为单位，换算成毫秒
        val orderTime = purchase.preorderResp?.wechatProvider?.timestamp?.run {
            toLongOrNull()
        }?.let {
            if (it.toString().length == 10) it * 1000 else it
        }
        val order = PaidOrder(
            1,
            0,
            purchase.product.productId,
            0,
            purchase.preorderResp?.tranId.orEmpty(),
            purchase.preorderReq.amount,
            orderTime ?: currentServerTime
        )
        paidOrderCache.add(order)
        paidStatusMap.put(purchase.product.resourceId, 3)
        productOrders.add(PaidOrderEntry(order, purchase.product))
        queryHelper.saveOrder(order)
    }

    /**
     * Pairs an order with its parsed product so that period lookups don't parse the product id
     * again.
     */
    class PaidOrderEntry(val paidOrder: PaidOrder, val product: PayProduct)
}
