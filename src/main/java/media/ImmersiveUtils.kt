/*
 * Gives two ways to lay a window out edge to edge: applyImmersive hides the status and navigation
 * bars, and applyTransparent keeps the status bar but paints it transparent over the content.
 */
package media

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Full-screen display for [com.video.ritmo.base.component.BaseActivity]: either the system bars are
 * hidden (immersive) or the status bar is drawn transparent over the content.
 */
object ImmersiveUtils {
    @Suppress("DEPRECATION")
    fun applyImmersive(decorView: View) {
        // The LAYOUT_* flags lay the content out as if the bars were hidden, so it does not jump
        // when they appear; IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing
        // the hidden state.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    @Suppress("DEPRECATION")
    fun applyTransparent(window: Window) {
        // The translucent flag must be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS set, or the
        // statusBarColor set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
