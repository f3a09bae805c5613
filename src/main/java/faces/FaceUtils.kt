/*
 * Scans the detected faces once, keeping whichever face's box area is strictly larger than the
 * best so far.
 */
package faces

import com.video.ritmo.tensor.face.bean.FaceData

object FaceUtils {

    /**
     * The face with the largest box (the earlier one on ties), or null for no faces.
     */
    fun pickMainFace(faces: List<FaceData>): FaceData? {
        var main: FaceData? = null
        for (face in faces) {
            if (main == null || face.rect.area() > main.rect.area()) {
                main = face
            }
        }
        return main
    }
}
