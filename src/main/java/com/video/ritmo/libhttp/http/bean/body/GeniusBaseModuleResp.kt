/*
 * Holds one module of a Gson-parsed response, including its nested GeniusResourceResp list, and
 * makes it Parcelable by hand so it can travel through a Parcel.
 */
package com.video.ritmo.libhttp.http.bean.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GeniusBaseModuleResp(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
    @SerializedName("resources")
    val resources: List<GeniusResourceResp>?,
    @SerializedName("cover")
    val cover: String?,
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes: Long, String, typed list, String.
     * Reordering either side corrupts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.createTypedArrayList(GeniusResourceResp.CREATOR),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        // A null list is written as a marker and read back as null by createTypedArrayList.
        parcel.writeTypedList(resources)
        parcel.writeString(cover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeniusBaseModuleResp> {
        override fun createFromParcel(parcel: Parcel): GeniusBaseModuleResp {
            return GeniusBaseModuleResp(parcel)
        }

        override fun newArray(size: Int): Array<GeniusBaseModuleResp?> {
            return arrayOfNulls(size)
        }
    }
}
