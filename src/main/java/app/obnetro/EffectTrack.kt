/*
 * Holds one source track of an effect timeline as Gson reads it. It names the source by
 * sourceIndex, gives its time window, and may carry lookup filters, per-frame FrameTransform data,
 * a SourceMaskAnim and a shader string. equals and hashCode cover the same eight fields, so the
 * two stay consistent.
 */
package app.obnetro

import com.google.gson.annotations.SerializedName

class EffectTrack {
    @SerializedName("sourceIndex")
    val sourceIndex: Int = 0

    @SerializedName("startTime")
    val startTime: Float = 0f

    @SerializedName("endTime")
    val endTime: Float = 0f

    @SerializedName("lookupFilter")
    val lookupFilter: Map<String, FloatArray>? = null

    @SerializedName("frameData")
    val frameData: List<FrameTransform>? = null

    @SerializedName("maskAnim")
    val maskAnim: SourceMaskAnim? = null

    @SerializedName("customShader")
    val customShader: String? = null

    @SerializedName("cut")
    val cut: Float = 0f

    /**
     * Only the index, the time window and the shader appear here. The filters, the frame data, the
     * mask and cut are left out.
     */
    override fun toString(): String {
        return "index:$sourceIndex, [$startTime, $endTime], shader:$customShader"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EffectTrack) return false
        if (sourceIndex != other.sourceIndex) return false
        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches the Float.hashCode used below.
        if (startTime.compareTo(other.startTime) != 0) return false
        if (endTime.compareTo(other.endTime) != 0) return false
        if (lookupFilter != other.lookupFilter) return false
        if (frameData != other.frameData) return false
        if (maskAnim != other.maskAnim) return false
        if (customShader != other.customShader) return false
        if (cut.compareTo(other.cut) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds each field in the order equals checks them, multiplying by 31, and a null
        // reference adds 0. A field added to equals must also be added here.
        var result = sourceIndex
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (lookupFilter?.hashCode() ?: 0)
        result = 31 * result + (frameData?.hashCode() ?: 0)
        result = 31 * result + (maskAnim?.hashCode() ?: 0)
        result = 31 * result + (customShader?.hashCode() ?: 0)
        result = 31 * result + cut.hashCode()
        return result
    }
}
