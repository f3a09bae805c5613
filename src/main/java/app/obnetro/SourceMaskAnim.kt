/*
 * Describes a track's mask animation: a path name, a time window, a frame window and a reverse
 * flag, read by Gson with empty or zero defaults. equals, hashCode and toString cover all six
 * fields, and EffectTrack's own equality and hash include maskAnim, so they depend on these.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class SourceMaskAnim {
    @SerializedName("pathName")
    val pathName: String = ""

    @SerializedName("startTime")
    val startTime: Float = 0f

    @SerializedName("endTime")
    val endTime: Float = 0f

    @SerializedName("startFrame")
    val startFrame: Int = 0

    @SerializedName("endFrame")
    val endFrame: Int = 0

    @SerializedName("isReverse")
    val isReverse: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SourceMaskAnim) return false
        if (pathName != other.pathName) return false
        // compareTo keeps float equality consistent with Float.hashCode, so NaN equals NaN while
        // 0.0 and -0.0 differ.
        if (startTime.compareTo(other.startTime) != 0) return false
        if (endTime.compareTo(other.endTime) != 0) return false
        if (startFrame != other.startFrame) return false
        if (endFrame != other.endFrame) return false
        return isReverse == other.isReverse
    }

    override fun hashCode(): Int {
        var result = pathName.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + startFrame
        result = 31 * result + endFrame
        // The flag is folded in as 1 or 0, so every field contributes to the Int hash.
        result = 31 * result + (if (isReverse) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SourceMaskAnim(pathName=$pathName, startTime=$startTime, endTime=$endTime, startFrame=$startFrame, endFrame=$endFrame, isReverse=$isReverse)"
    }
}
