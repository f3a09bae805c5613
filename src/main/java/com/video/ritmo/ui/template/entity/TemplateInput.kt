/*
 * Holds the input for a template run: a source id, title, mode, the chosen image and video URIs,
 * and face data keyed by URI. It is parcelable so it can be passed between Android components. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.video.ritmo.ui.template.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.video.ritmo.tensor.face.bean.FaceData

class TemplateInput() : Parcelable {

    var sourceId = ""
    var title = ""
    var mode = 0
    val imageUris = mutableListOf<Uri>()
    /**
     * Entries may be null here, unlike imageUris, and the parcel round trip keeps those nulls in
     * place.
     */
    val videoUris = mutableListOf<Uri?>()
    /**
     * Values may be null for URIs where no face data is stored.
     */
    val faceDataMap = mutableMapOf<Uri, FaceData?>()

    constructor(parcel: Parcel) : this() {
        sourceId = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        mode = parcel.readInt()
        repeat(parcel.readInt()) {
            // An image URI read back as null throws a NullPointerException here, so every written
            // image entry must be non-null.
            imageUris.add(parcel.readParcelable(Uri::class.java.classLoader)!!)
        }
        repeat(parcel.readInt()) {
            videoUris.add(parcel.readParcelable(Uri::class.java.classLoader))
        }
        // The written count is twice the number of entries (key + value per entry)
        for (i in 0 until parcel.readInt() step 2) {
            // Three entries write a count of 6, so i takes the values 0, 2 and 4 and reads three
            // key/value pairs.
            val uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
            val faceData = parcel.readParcelable<FaceData>(FaceData::class.java.classLoader)
            faceDataMap[uri] = faceData
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sourceId)
        dest.writeString(title)
        dest.writeInt(mode)
        dest.writeInt(imageUris.size)
        imageUris.forEach { dest.writeParcelable(it, flags) }
        dest.writeInt(videoUris.size)
        videoUris.forEach { dest.writeParcelable(it, flags) }
        // The count is doubled to match the step-2 loop in the Parcel constructor, and the two
        // must change together.
        dest.writeInt(faceDataMap.size * 2)
        faceDataMap.forEach { (uri, faceData) ->
            dest.writeParcelable(uri, flags)
            dest.writeParcelable(faceData, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateInput> {
        override fun createFromParcel(parcel: Parcel): TemplateInput {
            return TemplateInput(parcel)
        }

        override fun newArray(size: Int): Array<TemplateInput?> {
            return arrayOfNulls(size)
        }
    }
}
