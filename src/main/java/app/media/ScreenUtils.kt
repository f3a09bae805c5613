/*
 * Converts density-independent sizes to pixels and reads screen metrics from a context's
 * resources.
 */
package app.media

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

object ScreenUtils {
    fun dpToPx(context: Context, dp: Float): Int {
        val displayMetrics = getDisplayMetrics(context)
        // For example 10 dp at density 2.75 gives 27.5, which rounds to 28 pixels.
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics
            )
        )
    }

    fun getDisplayMetrics(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun isTallScreen(context: Context): Boolean {
        val dm = getDisplayMetrics(context)
        val screenRatio = dm.heightPixels / dm.widthPixels.toFloat()
        logDebug("ScreenUtils", "screenRatio:$screenRatio")
        // Height over width: 2340x1080 gives 2.17, tall; 1920x1080 gives 1.78, not tall.
        return screenRatio >= 1.85f
    }
}
