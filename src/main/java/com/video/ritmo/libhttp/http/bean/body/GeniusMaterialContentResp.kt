/*
 * Carries material content with its list of GeniusBaseModuleResp modules, parsed by Gson from keys
 * such as basic_modules and flattened to a Parcel by hand.
 */
package com.video.ritmo.libhttp.http.bean.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

//素材内容
data class GeniusMaterialContentResp(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("basic_modules")
    val basicModules: List<GeniusBaseModuleResp>?,
): Parcelable {

    /**
     * Field order Int, String, module list must mirror writeToParcel. Modules are rebuilt through
     * GeniusBaseModuleResp.CREATOR, which in turn rebuilds their resources.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.createTypedArrayList(GeniusBaseModuleResp.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(basicModules)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<GeniusMaterialContentResp> {
        override fun createFromParcel(parcel: Parcel): GeniusMaterialContentResp {
            return GeniusMaterialContentResp(parcel)
        }

        override fun newArray(size: Int): Array<GeniusMaterialContentResp?> {
            return arrayOfNulls(size)
        }
    }
}
