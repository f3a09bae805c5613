/*
 * The three ways to give a player its rendering target: a SurfaceView, a TextureView or a Surface.
 */
package player

import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView

interface VideoOutput {
    fun setSurfaceView(surfaceView: SurfaceView)

    fun setTextureView(textureView: TextureView)

    fun setSurface(surface: Surface)
}
