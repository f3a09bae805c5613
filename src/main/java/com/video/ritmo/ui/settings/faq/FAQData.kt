/*
 * Holds one FAQ entry: its category, question and answer texts and two integer ids. It is
 * Parcelable so that FAQDetailFragment can carry it in its arguments Bundle. The write order and
 * the read order must match field by field.
 */
package com.video.ritmo.ui.settings.faq

import android.os.Parcel
import android.os.Parcelable

data class FAQData(
    val category: String,
    val question: String,
    val answer: String,
    val questionId: Int,
    val categoryId: Int,
) : Parcelable {

    /**
     * Reads in the same order that writeToParcel writes. A null string read back becomes "", so
     * the three text fields are never null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Any change to this order must be matched in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(category)
            writeString(question)
            writeString(answer)
            writeInt(questionId)
            writeInt(categoryId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for the static CREATOR field when it rebuilds a FAQData from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FAQData> {
        override fun createFromParcel(parcel: Parcel): FAQData {
            return FAQData(parcel)
        }

        /**
         * Returns a typed array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<FAQData?> {
            return arrayOfNulls(size)
        }
    }

}
