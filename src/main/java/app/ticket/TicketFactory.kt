package app.ticket

import android.content.Context
import app.device.DeviceHelper
import com.tortetix.libpay.coupon.Coupon
import com.video.ritmo.R

/**
 * The texts a ticket shows: title, price, the line under the price and the small ticket line.
 */
class TicketInfo(val title: String, val subTicket: String?) {
    var priceText: String = ""
        private set
    var subTitleText: String? = null
        private set

    fun setPrice(price: String) {
        priceText = price
    }

    fun setSubTitle(subTitle: String) {
        subTitleText = subTitle
    }
}

object TicketFactory {

    /**
     * Style 4 shows the template ticket, whose price the caller sets; the coupon styles show the
     * coupon's own reduction as the price.
     */
    fun createTicket(context: Context, style: Int, coupon: Coupon?): TicketInfo {
        val reduce = coupon?.let { context.getString(R.string.pay_coupon_reduce, DeviceHelper.formatPrice(it.reduceAmount)) }
        if (style == 4) {
            return TicketInfo(context.getString(R.string.pay_ticket_template), reduce)
        }
        val title = if (coupon?.targetModule == Coupon.TARGET_MODULE_TEMPLATE) R.string.pay_coupon_template else R.string.pay_coupon_subscribe
        return TicketInfo(context.getString(title), reduce).apply {
            coupon?.let { setPrice(DeviceHelper.formatPrice(it.reduceAmount)) }
        }
    }
}
