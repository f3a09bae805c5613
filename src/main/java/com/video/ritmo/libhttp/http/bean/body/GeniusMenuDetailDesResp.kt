/*
 * Holds the descriptive details of a menu entry, namely author, min and max counts, time, text and
 * facenum. These are mutable fields parsed by Gson and copied through a Parcel by hand.
 */
package com.video.ritmo.libhttp.http.bean.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GeniusMenuDetailDesResp(
    @SerializedName("author")
    var author: String?,
    @SerializedName("maxCount")
    var maxCount: Int,
    @SerializedName("minCount")
    var minCount: Int,
    @SerializedName("time")
    var time: String?,
    @SerializedName("text")
    var text: String?,
    @SerializedName("facenum")
    var facenum: Int
) : Parcelable {

    /**
     * The order String, Int, Int, String, String, Int must stay identical to writeToParcel.
     * Swapping minCount and maxCount on one side would silently exchange their values, since both
     * are Int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(author)
        parcel.writeInt(maxCount)
        parcel.writeInt(minCount)
        parcel.writeString(time)
        parcel.writeString(text)
        parcel.writeInt(facenum)
    }

    /**
     * 0 says the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeniusMenuDetailDesResp> {
        override fun createFromParcel(parcel: Parcel): GeniusMenuDetailDesResp {
            return GeniusMenuDetailDesResp(parcel)
        }

        override fun newArray(size: Int): Array<GeniusMenuDetailDesResp?> {
            return arrayOfNulls(size)
        }
    }
}
