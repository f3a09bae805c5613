/*
 * Renderer contract that receives a Surface plus its creation and size-change events.
 */
package render

import android.view.Surface
import javax.microedition.khronos.opengles.GL10

interface SurfaceRenderer {
    fun setSurface(surface: Surface)
    fun onSurfaceCreated()
    fun onSurfaceChanged(gl: GL10, width: Int, height: Int)
}
