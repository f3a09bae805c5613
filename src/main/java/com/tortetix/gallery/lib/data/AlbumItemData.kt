/*
 * Holds one media entry found by the scanner: its album, name, type, content Uri, size,
 * dimensions, duration, date, rotation and extra columns. It can be passed between components as a
 * Parcelable, written and read field by field in one fixed order. equals and hashCode cover the
 * same twelve fields, so instances behave consistently in sets and as map keys.
 */
package com.tortetix.gallery.lib.data

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class AlbumItemData constructor(
    val albumName: String,
    val itemName: String,
    val type: Int,
    val path: String?,
    val uri: Uri,
    val sizeBytes: Long,
    val widthPx: Int,
    val heightPx: Int,
    val durationMills: Long,
    val createDate: Long,
    val degree: Int,
    val extras: Bundle?,

    ) : Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes, so a change to one needs the same
     * change to the other. toString() yields the non-null String the properties require, and a
     * missing Uri falls back to Uri.EMPTY.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readParcelable<Uri>(Uri::class.java.classLoader) ?: Uri.EMPTY,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readBundle(Bundle::class.java.classLoader)
    )

    override fun toString(): String {
        return "AlbumItemData(albumName='$albumName', itemName='$itemName', type=$type, path=$path, uri=$uri, sizeBytes=$sizeBytes, widthPx=$widthPx, heightPx=$heightPx, durationMills=$durationMills, createDate=$createDate, degree=$degree, extras=$extras)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (parcel != null) {
            parcel.writeString(albumName)
            parcel.writeString(itemName)
            parcel.writeInt(type)
            parcel.writeString(path)
            parcel.writeParcelable(uri, flags)
            parcel.writeLong(sizeBytes)
            parcel.writeInt(widthPx)
            parcel.writeInt(heightPx)
            parcel.writeLong(durationMills)
            parcel.writeLong(createDate)
            parcel.writeInt(degree)
            parcel.writeBundle(extras)
        }
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumItemData) return false

        return albumName == other.albumName &&
                itemName == other.itemName &&
                type == other.type &&
                path == other.path &&
                uri == other.uri &&
                sizeBytes == other.sizeBytes &&
                widthPx == other.widthPx &&
                heightPx == other.heightPx &&
                durationMills == other.durationMills &&
                createDate == other.createDate &&
                degree == other.degree &&
                extras == other.extras
    }

    /**
     * Uses the standard 31-multiplier combination over the fields equals compares, so equal
     * objects get equal hashes. Null path or extras contribute 0.
     */
    override fun hashCode(): Int {
        var result = albumName.hashCode()
        result = 31 * result + itemName.hashCode()
        result = 31 * result + type
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + uri.hashCode()
        result = 31 * result + sizeBytes.hashCode()
        result = 31 * result + widthPx.hashCode()
        result = 31 * result + heightPx.hashCode()
        result = 31 * result + durationMills.hashCode()
        result = 31 * result + createDate.hashCode()
        result = 31 * result + degree.hashCode()
        result = 31 * result + (extras?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<AlbumItemData> {
        override fun createFromParcel(parcel: Parcel): AlbumItemData {
            return AlbumItemData(parcel)
        }

        override fun newArray(size: Int): Array<AlbumItemData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Distinct bit values for the type field: IMAGE 16, VIDEO 1, AUDIO 256 and ALL 4096.
     * MediaScanner assigns the first three from the MIME prefix and uses ALL only for the
     * placeholder entry of a flagged request.
     */
    class Type {
        companion object {
            const val IMAGE = 0x10
            const val VIDEO = 1 shl 0
            const val AUDIO = 1 shl 8
            const val ALL = 0x1000
        }
    }
}
