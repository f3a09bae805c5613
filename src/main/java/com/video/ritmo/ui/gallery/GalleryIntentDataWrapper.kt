/*
 * Carries the two menu detail responses into GalleryActivity as a single Parcelable intent extra.
 */
package com.video.ritmo.ui.gallery

import android.os.Parcel
import android.os.Parcelable
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp

data class GalleryIntentDataWrapper(
    val detailResp: GeniusMenuDetailResp,
    val detailDesResp: GeniusMenuDetailDesResp
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel wrote them, detailResp first and then
     * detailDesResp. If either comes back null it throws, so a constructed wrapper never holds a
     * missing response.
     */
    constructor(parcel: Parcel) : this(
        kotlin.run {
            val o = parcel.readParcelable<GeniusMenuDetailResp>(GeniusMenuDetailResp::class.java.classLoader)
            if (o == null) {
                throw Exception()
            }
            o
        },
        kotlin.run {
            val o = parcel.readParcelable<GeniusMenuDetailDesResp>(GeniusMenuDetailDesResp::class.java.classLoader)
            if (o == null) {
                throw Exception()
            }
            o
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(detailResp, flags)
        parcel.writeParcelable(detailDesResp, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find it when it reads the extra
     * back.
     */
    companion object CREATOR : Parcelable.Creator<GalleryIntentDataWrapper> {
        override fun createFromParcel(parcel: Parcel): GalleryIntentDataWrapper {
            return GalleryIntentDataWrapper(parcel)
        }

        override fun newArray(size: Int): Array<GalleryIntentDataWrapper?> {
            return arrayOfNulls(size)
        }
    }

}
