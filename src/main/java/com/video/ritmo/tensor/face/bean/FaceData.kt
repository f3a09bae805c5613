package com.video.ritmo.tensor.face.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 人脸检测数据类
 * 存储人脸矩形框位置、性别、种族和年龄信息
 * 可在 Activity 之间通过 Intent 传递
 *
 * @property rect 人脸矩形框
 * @property gender 性别
 * @property race 种族
 * @property age 年龄，人脸的年龄
 */
data class FaceData(
    val rect: FaceRect,
    val gender: String,
    val race: String,
    val age: Int
) : Parcelable {

    // 性别和种族缺失时分别回退为 "male" 和 "asian"
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<FaceRect>(FaceRect::class.java.classLoader)!!,
        parcel.readString() ?: "male",
        parcel.readString() ?: "asian",
        parcel.readInt()
    )

    /**
     * The write order must match the read order in the Parcel constructor: rect, gender, race,
     * age.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(rect, flags)
        parcel.writeString(gender)
        parcel.writeString(race)
        parcel.writeInt(age)
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static field CREATOR, so the companion must keep that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<FaceData> {
        override fun createFromParcel(parcel: Parcel): FaceData {
            return FaceData(parcel)
        }

        override fun newArray(size: Int): Array<FaceData?> {
            return arrayOfNulls(size)
        }
    }
}
