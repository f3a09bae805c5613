/*
 * Pay target named by a function plus an id, taken from resource when present and otherwise from
 * menuDetail, with the fixed tier "single". writeToParcel writes function, resource and menuDetail
 * in that order. The Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package com.video.ritmo.common.pay.product

import android.os.Parcel
import android.os.Parcelable
import com.tortetix.libpay.product.PayTarget
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import java.util.Locale

/**
 * 表示最终购买的内容。
 */
class ResourcePayTarget(
    var function: String = "",
    var resource: GeniusResourceResp? = null,
    var menuDetail: GeniusMenuDetailResp? = null
): PayTarget {

    /**
     * A null string is read as "", while missing parcelables stay null, so category throws if both
     * come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readParcelable(GeniusResourceResp::class.java.classLoader),
        parcel.readParcelable(GeniusMenuDetailResp::class.java.classLoader)
    ){

    }

    /**
     * Underscores become '#' and the text is lowercased before the id is appended. For example,
     * function "Buy_One" with resource id 12 gives "buy#one12". Throws if resource and menuDetail
     * are both null.
     */
    override val category: String get() {
        val fun1 = function.replace("_", "#").lowercase(Locale.ROOT)
        if (resource == null) {
            val detail = menuDetail
                ?: throw RuntimeException("all resource is null!")
            val id1 = detail.resourceId
            return fun1 + id1
        } else {
            val id2 = resource?.id
            return fun1 + id2
        }
    }


    override val tier: String get() {
        return "single"
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(function)
        parcel.writeParcelable(resource, flags)
        parcel.writeParcelable(menuDetail, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResourcePayTarget> {
        override fun createFromParcel(parcel: Parcel): ResourcePayTarget {
            return ResourcePayTarget(parcel)
        }

        override fun newArray(size: Int): Array<ResourcePayTarget?> {
            return arrayOfNulls(size)
        }
    }

}
