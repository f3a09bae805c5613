/*
 * A fixed target with category "app" and tier "premium". It holds no state, so writing it to a
 * Parcel writes nothing, and reading it back only calls the empty constructor.
 */
package com.tortetix.libpay.product

import android.os.Parcel
import android.os.Parcelable

class PremiumPayTarget() : PayTarget {
    constructor(parcel: Parcel) : this() {
    }

    override val category: String
        get() = "app"
    override val tier: String
        get() = "premium"

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing is written, which matches the Parcel constructor reading nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    open class PremiumPayTargetCreator : Parcelable.Creator<PremiumPayTarget> {
        /**
         * One instance per creator, returned by instance, although createFromParcel still builds a
         * new object each time.
         */
        private val sharedInstance = PremiumPayTarget()

        override fun createFromParcel(parcel: Parcel): PremiumPayTarget {
            return PremiumPayTarget(parcel)
        }

        override fun newArray(size: Int): Array<PremiumPayTarget?> {
            return arrayOfNulls(size)
        }

        val instance: PremiumPayTarget
            get() = sharedInstance
    }

    companion object CREATOR : PremiumPayTargetCreator()
}
