/*
 * Reports payment funnel events for a paywall launch: popup shown, closed, product clicked, order
 * created, purchase succeeded or failed. Each call reads the entrance, style and material from
 * PayLaunchInput and sends to Analytics, SubscribeEventBuilder or both, and a success also
 * notifies TrackerApi. Product ids are joined with "#". Each SubscribeEventBuilder event names
 * wechat as the channel, with payType "0" on click and "1" for orders and success.
 */
package app.support

import app.activation.TrackerApi
import app.analytics.Analytics
import app.billing.BillingData
import app.context.getApplication
import app.coupon.CouponManager
import app.device.DeviceHelper
import app.pay.PayEntranceMapper
import app.tracking.SubscribeEventBuilder
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayProduct
import com.video.ritmo.ui.pay.PayLaunchInput

object PayTracker {

    fun getMaterialKey(input: PayLaunchInput): String {
        val resId = input.materialResp?.resourceId
        // Gives the style alone when there is no resource id, else the id and style joined by "_":
        // id 12 and style 3 give "12_3".
        return if (resId == null) "${input.style}" else "${resId}_${input.style}"
    }

    fun trackCloseSubscription(input: PayLaunchInput, products: Array<out PayProduct>) {
        val builder = StringBuilder()
        for (index in products.indices) {
            builder.append(products[index].productId)
            // No separator follows the last item, so ids a, b, c give "a#b#c" and an empty array
            // gives an empty string.
            if (index != products.size - 1) {
                builder.append("#")
            }
        }
        Analytics.track(
            "c000_sub_close",
            input.payEntrance?.let(PayEntranceMapper::map),
            entranceDetail = "${input.style}",
            products = builder.toString(),
        )
    }

    fun trackPopShow(input: PayLaunchInput, products: Array<out PayProduct>, popType: String?) {
        val builder = StringBuilder()
        for (i in products.indices) {
            builder.append(products[i].productId)
            if (i != products.size - 1) {
                builder.append("#")
            }
        }
        Analytics.track(
            "f000_sub_pop_show",
            input.payEntrance?.let(PayEntranceMapper::map),
            popType,
            "${input.style}",
            products = builder.toString(),
        )
    }

    fun trackClick(
        product: PayProduct,
        coupon: Coupon?,
        input: PayLaunchInput,
        skipSubscribeEvent: Boolean = false
    ) {
        Analytics.track(
            "c000_sub_cli",
            input.payEntrance?.let(PayEntranceMapper::map),
            entranceDetail = "${input.style}",
            products = product.productId,
        )

        // Callers that pass true log only the analytics click and skip the subscribe event.
        if (skipSubscribeEvent) {
            return
        }

        // With a coupon the value comes from CouponManager.getProductDiscount instead of the list
        // price, and either is divided by 100, e.g. 1800 gives 18.0, sent as "18.0" CNY.
        val amount = (if (coupon == null) product.price else CouponManager.getProductDiscount(product, coupon)) / 100f

        SubscribeEventBuilder
            .create()
            .entrance(input.payEntrance?.let(PayEntranceMapper::map))
            .productId(product.productId)
            .payType("0")
            .materialKey(getMaterialKey(input))
            .deviceId(DeviceHelper.getUserId(getApplication()))
            .channel("wechat")
            .amount(amount.toString(), "CNY")
            .send()
    }

    /**
     * Sends three events: a subscribe event with the provider transaction id, an analytics event
     * keyed by the order's tranId, and a newSubscribe order to TrackerApi.
     */
    fun trackSubscribeSuccess(billingData: BillingData, input: PayLaunchInput) {
        SubscribeEventBuilder
            .create()
            .entrance(input.payEntrance?.let(PayEntranceMapper::map))
            .productId(billingData.product.productId)
            .providerTranId(billingData.preorderResp?.providerTranId)
            .payType("1")
            .materialKey(getMaterialKey(input))
            .deviceId(DeviceHelper.getUserId(getApplication()))
            .channel("wechat")
            .amount(
                (billingData.preorderReq.amount / 100f).toString(),
                billingData.preorderReq.currencyCode ?: "CNY"
            )
            .send()

        Analytics.track(
            "a000_sub_suc",
            input.payEntrance?.let(PayEntranceMapper::map),
            entranceDetail = "${input.style}",
            products = billingData.preorderResp?.tranId
        )

        // Unlike the subscribe event above, this passes the preorder amount without dividing it
        // and always uses CNY, and the provider transaction id fills both order id slots.
        TrackerApi.instance.track(Event.Builder("newSubscribe")
            .setDescription(billingData.preorderReq.body)
            .setOrder(
                billingData.preorderResp?.providerTranId,
                billingData.preorderResp?.providerTranId,
                billingData.product.productId,
                billingData.preorderReq.amount.toString(),
                "CNY",
            ).build())
    }

    /**
     * The error code is carried in the products field of the failure event.
     */
    fun trackSubscribeFailure(billingData: BillingData, input: PayLaunchInput) {
        Analytics.track(
            "u000_sub_fail",
            input.payEntrance?.let(PayEntranceMapper::map),
            entranceDetail = "${input.style}",
            products = billingData.errorCode.toString(),
        )
    }

    /**
     * Joins ids with "#" as above, sends them as one productId on the order-created event, and
     * includes no amount.
     */
    fun trackOrderCreated(input: PayLaunchInput, vararg products: PayProduct) {
        val builder = StringBuilder()
        for (i in products.indices) {
            builder.append(products[i].productId)
            if (i != products.size - 1) {
                builder.append("#")
            }
        }

        SubscribeEventBuilder
            .createOrder()
            .entrance(input.payEntrance?.let(PayEntranceMapper::map))
            .productId(builder.toString())
            .payType("1")
            .materialKey(getMaterialKey(input))
            .deviceId(DeviceHelper.getUserId(getApplication()))
            .channel("wechat")
            .send()
    }
}
