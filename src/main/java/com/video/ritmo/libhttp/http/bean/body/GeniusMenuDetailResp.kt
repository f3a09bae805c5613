/*
 * Holds one smart menu detail entry, parsed by Gson from the JSON keys in its SerializedName
 * annotations, and passes it between Android components as a Parcelable. A Parcel stores values by
 * position with no keys, so writeToParcel and the Parcel constructor must keep the same 17-field
 * order. bannerRes has no JSON key and is set locally, yet it is still parcelled and counted in
 * equals and hashCode. equals, hashCode and toString are written out by hand over every
 * constructor field.
 */
package com.video.ritmo.libhttp.http.bean.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c

//智能菜单详情
data class GeniusMenuDetailResp(

    @c("id")
    val id: Long = 0,
    @c("menu_id")
    private val menuId: Long = 0, // 智能菜单 id
    @c("origin_image")
    val originImage: String = "",
    @c("effect_image")
    val effectImage: String = "",
    @c("function")
    val function: String = "",
    @c("author")
    val author: String = "",
    @c("use_count")
    private val useCount: String = "0",
    var bannerRes: Int = 0,    //本地图片，需要自己设置
    @c("material")
    val material: String = "",
    @c("resource_id")
    val resourceId: Long = 0,
    @c("superscript")
    private val superscript: Int = 0,
    @c("height")
    val height: Int = 300,
    @c("width")
    val width: Int = 400,
    @c("ext_resource1")
    val videoUrl: String? = null,
    @c("ext_resource2")
    val videoDetailUrl: String? = null,
    @c("description")
    val description: String? = null,
    @c("channels")
    val channels: ArrayList<Int>? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string read for a
     * non-nullable field falls back to an empty string, while the nullable video, description and
     * channel fields keep null. A channel list written as null reads back as null through the safe
     * cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readArrayList(ClassLoader.getSystemClassLoader()) as? ArrayList<Int>
    )

    /**
     * Writes all 17 fields, including the locally set bannerRes, so it survives the trip.
     * bannerRes, superscript, height and width go out as ints and must be read with readInt at the
     * same positions in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeLong(id)
        parcel?.writeLong(menuId)
        parcel?.writeString(originImage)
        parcel?.writeString(effectImage)
        parcel?.writeString(function)
        parcel?.writeString(author)
        parcel?.writeString(useCount)
        parcel?.writeInt(bannerRes)
        parcel?.writeString(material)
        parcel?.writeLong(resourceId)
        parcel?.writeInt(superscript)
        parcel?.writeInt(height)
        parcel?.writeInt(width)
        parcel?.writeString(videoUrl)
        parcel?.writeString(videoDetailUrl)
        parcel?.writeString(description)
        parcel?.writeList(channels)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every field, including the private menuId, useCount and superscript and the local
     * bannerRes. So two entries with the same id but a different bannerRes are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeniusMenuDetailResp) return false

        if (id != other.id) return false
        if (menuId != other.menuId) return false
        if (originImage != other.originImage) return false
        if (effectImage != other.effectImage) return false
        if (function != other.function) return false
        if (author != other.author) return false
        if (useCount != other.useCount) return false
        if (bannerRes != other.bannerRes) return false
        if (material != other.material) return false
        if (resourceId != other.resourceId) return false
        if (superscript != other.superscript) return false
        if (height != other.height) return false
        if (width != other.width) return false
        if (videoUrl != other.videoUrl) return false
        if (videoDetailUrl != other.videoDetailUrl) return false
        if (description != other.description) return false
        if (channels != other.channels) return false

        return true
    }

    /**
     * Folds each field into a running value with the multiplier 31, in the same field order as
     * equals. Int fields are added directly and null nullable fields add 0, so objects that are
     * equal by equals get equal hashes. For example, id 1 starts the value at 1, and menuId 0 then
     * gives 31 * 1 + 0 = 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + menuId.hashCode()
        result = 31 * result + originImage.hashCode()
        result = 31 * result + effectImage.hashCode()
        result = 31 * result + function.hashCode()
        result = 31 * result + author.hashCode()
        result = 31 * result + useCount.hashCode()
        result = 31 * result + bannerRes
        result = 31 * result + material.hashCode()
        result = 31 * result + resourceId.hashCode()
        result = 31 * result + superscript
        result = 31 * result + height
        result = 31 * result + width
        result = 31 * result + (videoUrl?.hashCode() ?: 0)
        result = 31 * result + (videoDetailUrl?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (channels?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GeniusMenuDetailResp(id=$id, menuId=$menuId, originImage=$originImage, effectImage=$effectImage, function=$function, author=$author, useCount=$useCount, bannerRes=$bannerRes, material=$material, resourceId=$resourceId, superscript=$superscript, height=$height, width=$width, videoUrl=$videoUrl, videoDetailUrl=$videoDetailUrl, description=$description, channels=$channels)"
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor. newArray only
     * allocates a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<GeniusMenuDetailResp> {
        override fun createFromParcel(parcel: Parcel): GeniusMenuDetailResp {
            return GeniusMenuDetailResp(parcel)
        }

        override fun newArray(size: Int): Array<GeniusMenuDetailResp?> {
            return arrayOfNulls(size)
        }
    }
}
