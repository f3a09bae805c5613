/*
 * A Parcelable purchase target identified by a category string and a tier string.
 */
package com.tortetix.libpay.product

import android.os.Parcelable

interface PayTarget : Parcelable {
    val category : String
    val tier :  String
}
