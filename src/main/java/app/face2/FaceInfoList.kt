/*
 * Holds at most two face entries, each an image Uri with its FaceData, in a fixed two-slot array
 * where an empty slot stays null. Callers fill or reorder slots by index, and out-of-range indices
 * are ignored without error.
 */
package app.face2

import android.net.Uri
import com.video.ritmo.tensor.face.bean.FaceData

class FaceInfoList {
    data class FaceInfo(
        val image: Uri,
        val faceData: FaceData
    )

    /**
     * Size 2 fixes every valid index to 0 or 1; the index checks below compare against lastIndex,
     * which is 1.
     */
    private val faces = arrayOfNulls<FaceInfo?>(2)

    /**
     * Reads slot 0, the face the first view shows.
     */
    fun lastFace(): FaceInfo? {
        return faces[0]
    }

    /**
     * Visits both slots in order, empty ones included, so action must accept a null FaceInfo.
     */
    fun forEachFace(action: (Int, FaceInfo?) -> Unit) {
        var index = 0
        for (faceInfo in faces) {
            action(index, faceInfo)
            index++
        }
    }

    fun hasFace(): Boolean {
        // True as soon as either slot is non-null.
        return (0..faces.lastIndex).firstOrNull {
            faces[it] != null
        } != null
    }

    fun secondFace(): FaceInfo? {
        return faces.getOrNull(1)
    }

    fun setFace(index: Int, faceInfo: FaceInfo) {
        // An index outside 0..1 returns without storing anything, so the caller gets no sign the
        // face was dropped.
        if (index < 0 || index > faces.lastIndex) {
            return
        }
        faces[index] = faceInfo
    }

    fun swapFaces(index1: Int, index2: Int) {
        if (index1 <0  || index1 > faces.lastIndex) return
        if (index2 <0  || index2 > faces.lastIndex) return
        // Both indices are already checked, so getOrNull here always finds an element; swapping a
        // filled slot with an empty one moves the null.
        val tmp = faces.getOrNull(index1)
        faces[index1] = faces[index2]
        faces[index2] = tmp
    }
}
