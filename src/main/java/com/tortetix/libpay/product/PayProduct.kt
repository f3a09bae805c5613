/*
 * Links a product id to its PayPeriod, price, type and resource id. All five fields go through a
 * Parcel in one fixed order, with the period nested as its own Parcelable.
 */
package com.tortetix.libpay.product

import android.os.Parcel
import android.os.Parcelable

data class PayProduct(
    val productId: String,
    val period: PayPeriod,
    val price: Long,
    val productType: String,
    val resourceId: String
) : Parcelable {
    /**
     * A null string comes back as empty. The period must be present, or the !! throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readParcelable(PayPeriod::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeParcelable(period, flags)
        parcel.writeLong(price)
        parcel.writeString(productType)
        parcel.writeString(resourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class PayProductCreator : Parcelable.Creator<PayProduct> {
        override fun createFromParcel(parcel: Parcel): PayProduct {
            return PayProduct(parcel)
        }

        override fun newArray(size: Int): Array<PayProduct?> {
            return arrayOfNulls(size)
        }

        /**
         * A placeholder product with an empty id, the forever period, zero price and type
         * "single".
         */
        val empty = PayProduct("", PayPeriod.CREATOR.forever, 0L, "single", "")
    }

    companion object {
        @JvmField
        val CREATOR = PayProductCreator()
    }
}
