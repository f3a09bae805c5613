/*
 * Carries the pay screen's launch arguments (scene, style, optional menu detail and entrance)
 * across an Intent or Bundle as a Parcelable. The companion builds instances either from a PayInfo
 * plus menu detail or from a style alone, and also rebuilds them from a Parcel.
 */
package com.video.ritmo.ui.pay

import android.os.Parcel
import android.os.Parcelable
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import payconfig.PayInfo

data class PayLaunchInput(
    val scene: String,
    val style: Int,
    val materialResp: GeniusMenuDetailResp? = null,
    val payEntrance: String? = null
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them. A null scene becomes an empty
     * string because the scene property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readParcelable(GeniusMenuDetailResp::class.java.classLoader),
        parcel.readString()
    )

    override fun toString(): String {
        return "入口:$payEntrance, scene:$scene, 资源id:${materialResp?.resourceId}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(scene)
        parcel.writeInt(style)
        parcel.writeParcelable(materialResp, flags)
        parcel.writeString(payEntrance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayLaunchInput> {
        fun create(
            source: String, payInfo: PayInfo, menuDetail: GeniusMenuDetailResp?
        ): PayLaunchInput {
            // A null PayInfo scene falls back to an empty string, and source is stored as
            // payEntrance.
            return PayLaunchInput(payInfo.scene.orEmpty(), payInfo.style, menuDetail, source)
        }

        fun create(style: Int, payEntrance: String? = null): PayLaunchInput {
            // Leaves scene empty and materialResp null, so only style and entrance are carried.
            return PayLaunchInput("", style, null, payEntrance)
        }

        override fun createFromParcel(parcel: Parcel): PayLaunchInput {
            return PayLaunchInput(parcel)
        }

        override fun newArray(size: Int): Array<PayLaunchInput?> {
            return arrayOfNulls(size)
        }
    }

}
