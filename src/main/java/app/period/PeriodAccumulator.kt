package app.period

import com.tortetix.libpay.product.PayPeriod

/**
 * Adds periods field by field (years to years, months to months ...), without normalising.
 */
class PeriodAccumulator {
    private var years = 0
    private var months = 0
    private var days = 0
    private var hours = 0
    private var minutes = 0

    fun add(period: PayPeriod) {
        years += period.years
        months += period.months
        days += period.days
        hours += period.hours
        minutes += period.minutes
    }

    fun build(): PayPeriod = PayPeriod(years, months, days, hours, minutes)
}
