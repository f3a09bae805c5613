/*
 * Models a purchase length as five calendar units. The period can be written to and read from a
 * short string where a letter marks each unit, sent through a Parcel, or turned into an expiry
 * Calendar. A years value of Int.MAX_VALUE means the period never ends: toDurationString writes
 * "forever", parse maps that text back to the shared forever instance, and computePayCalendar
 * returns the shared infiniteCalendar. isExpired uses computePayCalendar to compare a purchase end
 * time with the end of the period.
 */
package com.tortetix.libpay.product

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class PayPeriod(
    val years: Int = 0, val months: Int = 0, val days: Int = 0,
    val hours: Int = 0, val minutes: Int = 0
) : Parcelable {

    /**
     * Reads the five ints in the same order writeToParcel writes them: years, months, days, hours,
     * minutes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Arguments left out default to zero, so matches(months = 1) is true only for a period of
     * exactly one month and nothing else.
     */
    fun matches(years: Int = 0, months: Int = 0, days: Int = 0, hours: Int = 0, minutes: Int = 0): Boolean {
        return this.years == years && this.months == months && this.days == days && this.hours == hours && this.minutes == minutes
    }

    /**
     * Writes each positive unit as its letter followed by its digits, so 1 year and 2 days gives
     * "Y1D2". Zero or negative units are left out, and an all-zero period gives an empty string.
     * Uppercase M is months and lowercase m is minutes, the same as parse.
     */
    fun toDurationString(): String {
        val result = StringBuilder()
        if (years > 0) {
            // The forever value returns at once and ignores the other units.
            if (years == Int.MAX_VALUE) {
                return result.append("forever").toString()
            }
            result.append("Y").append(years)
        }
        if (months > 0) {
            result.append("M").append(months)
        }
        if (days > 0) {
            result.append("D").append(days)
        }
        if (hours > 0) {
            result.append("H").append(hours)
        }
        if (minutes > 0) {
            result.append("m").append(minutes)
        }
        return result.toString()
    }

    /**
     * Adds the period to start. In test mode only years and months count, each year as 10 minutes
     * and each month as 5, so a yearly period ends 10 minutes after start. A forever period
     * returns the shared infiniteCalendar instead of a new calendar.
     */
    fun computePayCalendar(start: Long, testMode: Boolean): Calendar {
        if (isForever) {
            return infiniteCalendar
        }
        val result: Calendar = Calendar.getInstance()
        result.timeInMillis = start
        if (testMode) {
            result.add(Calendar.MINUTE, years * 10 + months * 5)
        } else {
            result.add(Calendar.YEAR, years)
            result.add(Calendar.MONTH, months)
            result.add(Calendar.DAY_OF_YEAR, days)
            result.add(Calendar.HOUR_OF_DAY, hours)
            result.add(Calendar.MINUTE, minutes)
        }
        return result
    }

    val isForever: Boolean
        get() = years == Int.MAX_VALUE

    val isEmpty: Boolean
        get() = (
            years + months + days + hours + minutes
                ) == 0

    val isMonthly: Boolean
        get() = matches(0, 1, 0, 0, 0)

    val isYearly: Boolean
        get() = matches(1, 0, 0, 0, 0)

    /**
     * Returns true when purchaseEnd is after start plus this period, and forever never expires. A
     * span of zero or less returns false first, so the following timestamp check only sees a later
     * end paired with a start that is zero or negative.
     */
    fun isExpired(purchaseStart: Long, purchaseEnd: Long, testMode: Boolean): Boolean {
        if (isForever) {
            return false
        }
        if (purchaseEnd - purchaseStart <= 0L) {
            //something is wrong...
            return false
        }
        if (purchaseEnd <= 0L || purchaseStart <= 0L) {
            return true
        }
        val expire: Calendar = computePayCalendar(purchaseStart, testMode)
        val end: Calendar = Calendar.getInstance()
        end.timeInMillis = purchaseEnd
        // The comparison is strict, so an end exactly at the computed expiry does not count as
        // expired.
        if (end.compareTo(expire) > 0) {
            return true
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(years)
        parcel.writeInt(months)
        parcel.writeInt(days)
        parcel.writeInt(hours)
        parcel.writeInt(minutes)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayPeriod) return false

        if (years != other.years) return false
        if (months != other.months) return false
        if (days != other.days) return false
        if (hours != other.hours) return false
        if (minutes != other.minutes) return false

        return true
    }

    /**
     * Combines the same five fields as equals, so equal periods always have equal hashes.
     */
    override fun hashCode(): Int {
        var result = years
        result = 31 * result + months
        result = 31 * result + days
        result = 31 * result + hours
        result = 31 * result + minutes
        return result
    }

    override fun toString(): String {
        return "PayPeriod(years=$years, months=$months, days=$days, hours=$hours, minutes=$minutes)"
    }

    open class PayPeriodCreator : Parcelable.Creator<PayPeriod> {
        override fun createFromParcel(parcel: Parcel): PayPeriod {
            return PayPeriod(parcel)
        }

        override fun newArray(size: Int): Array<PayPeriod?> {
            return arrayOfNulls(size)
        }

        /**
         * Each marker letter picks a unit, and the digits after it build that unit in base ten, so
         * "Y1M6" gives 1 year 6 months. Digits before any marker and all other characters are
         * skipped. Any string containing "forever" returns the shared forever instance.
         */
        fun parse(encoded: String): PayPeriod {
            var state = -1
            val values: IntArray = intArrayOf(0, 0, 0, 0, 0)
            if (encoded.length >= 7 && encoded.contains("forever")) {
                return forever
            }
            for (c in encoded.toCharArray()) {
                if (c.code == 'Y'.code) {
                    state = 0
                    continue
                } else if (c.code == 'M'.code) {
                    state = 1
                    continue
                } else if (c.code == 'D'.code) {
                    state = 2
                    continue
                } else if (c.code == 'H'.code) {
                    state = 3
                    continue
                } else if (c.code == 'm'.code) {
                    state = 4
                    continue
                }
                if (!(Character.isDigit(c) && state != -1)) {
                    continue
                }
                // A repeated marker keeps adding digits to the same unit, so "M1M2" gives 12
                // months.
                values[state] = values[state] * 10 + (c.code - '0'.code)
            }
            return PayPeriod(values[0], values[1], values[2], values[3], values[4])
        }

        val forever: PayPeriod = PayPeriod(Int.MAX_VALUE)
        val yearly: PayPeriod = PayPeriod(1)
        val monthly: PayPeriod = PayPeriod(months = 1)
        /**
         * Built once per creator and returned for every forever period. isForever(calendar) then
         * checks for it with Calendar.equals, which also matches any calendar with the same time
         * and settings.
         */
        val infiniteCalendar: Calendar by lazy {
            Calendar.getInstance()
        }

        fun isForever(calendar: Calendar?): Boolean {
            return calendar == infiniteCalendar
        }
    }

    /**
     * The companion is named CREATOR, which gives the class the static CREATOR field that Android
     * looks for.
     */
    companion object CREATOR : PayPeriodCreator()
}
