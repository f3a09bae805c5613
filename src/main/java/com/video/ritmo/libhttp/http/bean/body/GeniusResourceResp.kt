/*
 * Holds one smart resource entry, parsed by Gson, and passes it between Android components as a
 * Parcelable. The Parcel constructor reads the eight fields in the same order that writeToParcel
 * writes them. As a plain class with no equals override, instances compare by identity.
 */
package com.video.ritmo.libhttp.http.bean.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c

class GeniusResourceResp(
    @c("id")
    val id: Long = 0L,
    @c("name")
    val name: String? = null,
    @c("thumbnail")
    val thumbnail: String? = null,
    @c("superscript")
    val superscript: Int = 0,
    @c("pay")
    val pay: Boolean = false,
    @c("url")
    val url: String? = null,
    @c("user_group")
    private val userGroup: IntArray? = null,
    @c("channels")
    val channels: IntArray? = null
) : Parcelable {
    /**
     * pay travels as one byte, 1 or 0, and any nonzero byte reads back as true. createIntArray
     * returns null for an array written as null, which matches the nullable userGroup and
     * channels.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.createIntArray(),
        parcel.createIntArray()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(thumbnail)
        parcel.writeInt(superscript)
        parcel.writeByte(if (pay) 1 else 0)
        parcel.writeString(url)
        parcel.writeIntArray(userGroup)
        parcel.writeIntArray(channels)
    }

    companion object CREATOR : Parcelable.Creator<GeniusResourceResp> {
        override fun createFromParcel(parcel: Parcel): GeniusResourceResp {
            return GeniusResourceResp(parcel)
        }

        override fun newArray(size: Int): Array<GeniusResourceResp?> {
            return arrayOfNulls(size)
        }
    }

}
