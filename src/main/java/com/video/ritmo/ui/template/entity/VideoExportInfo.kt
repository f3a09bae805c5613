/*
 * Carries the result of a video export: the function name, the resource used, and the output
 * file's URI, path and ratio. It is parcelable so it can be handed to another screen. Reads in the
 * Parcel constructor mirror writes in writeToParcel field by field.
 */
package com.video.ritmo.ui.template.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp

data class VideoExportInfo(
    val function: String,
    val resource: GeniusResourceResp,
    val exportVideoUri: Uri,
    val exportVideoPath: String,
    val exportVideoRatio: Float,
) : Parcelable {

    /**
     * A null string read back becomes "", while a missing resource or URI throws on the !!
     * assertion.
     */
    constructor(parcel: Parcel) : this(
        function = parcel.readString() ?: "",
        resource = parcel.readParcelable(GeniusResourceResp::class.java.classLoader)!!,
        exportVideoUri = parcel.readParcelable(Uri::class.java.classLoader)!!,
        exportVideoPath = parcel.readString() ?: "",
        exportVideoRatio = parcel.readFloat(),
    )

    /**
     * The write order here fixes the read order above, so adding a field means changing both in
     * the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(function)
        parcel.writeParcelable(resource, flags)
        parcel.writeParcelable(exportVideoUri, flags)
        parcel.writeString(exportVideoPath)
        parcel.writeFloat(exportVideoRatio)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoExportInfo> {
        override fun createFromParcel(parcel: Parcel): VideoExportInfo {
            return VideoExportInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoExportInfo?> {
            return arrayOfNulls(size)
        }
    }
}
