/*
 * Pay target whose category is "category" followed by payFunction, with the fixed tier "single".
 * Parceling writes payFunction as its only string, and the Parcel constructor reads it back,
 * turning null into "".
 */
package com.video.ritmo.common.pay.product

import android.os.Parcel
import android.os.Parcelable
import com.tortetix.libpay.product.PayTarget

/**
 * 表示最终购买的内容。
 */
class CategoryPayTarget(private val payFunction: String) : PayTarget {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    ) {

    }

    /**
     * For example, payFunction "x" gives "categoryx".
     */
    override val category: String get() {
        return "category$payFunction"
    }


    override val tier: String get() {
        return "single"
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(payFunction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryPayTarget> {
        override fun createFromParcel(parcel: Parcel): CategoryPayTarget {
            return CategoryPayTarget(parcel)
        }

        override fun newArray(size: Int): Array<CategoryPayTarget?> {
            return arrayOfNulls(size)
        }
    }

}
