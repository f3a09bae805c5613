package app.tracking

import app.analytics.Analytics
import events.AnalyticsEvent

/**
 * Builds one subscribe event ("subscribe": a pay click or a paid order) or order event ("order":
 * the products a pay screen offers) and hands it to [Analytics].
 */
class SubscribeEventBuilder private constructor(name: String) {

    private val event = AnalyticsEvent().apply { this.name = name }

    fun entrance(entrance: String?) = apply { event.entrance = entrance }

    fun productId(productId: String) = apply { event.put("productId", productId) }

    fun providerTranId(providerTranId: String?) = apply { event.put("providerTranId", providerTranId) }

    fun payType(payType: String) = apply { event.put("payType", payType) }

    fun materialKey(materialKey: String) = apply { event.put("materialKey", materialKey) }

    fun deviceId(deviceId: String) = apply { event.put("deviceId", deviceId) }

    fun channel(channel: String) = apply { event.put("channel", channel) }

    fun amount(amount: String, currency: String) = apply {
        event.value = amount
        event.put("currency", currency)
    }

    fun send() {
        Analytics.track(event)
    }

    companion object {
        fun create() = SubscribeEventBuilder("subscribe")

        fun createOrder() = SubscribeEventBuilder("order")
    }
}
