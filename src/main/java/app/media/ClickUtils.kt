/*
 * Finds the activity behind a context and throttles clicks through one shared timestamp.
 */
package app.media

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

object ClickUtils {
    private var lastClickTime: Long = 0

    fun findActivity(input: Context): AppCompatActivity? {
        var ctx = input
        // Unwraps baseContext layers until an AppCompatActivity appears; a context that is not a
        // wrapper ends the search with null.
        while (ctx is ContextWrapper) {
            if (ctx is AppCompatActivity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }

    fun isRapidClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        val deltaTime = currentTime - lastClickTime
        // A rapid click leaves lastClickTime unchanged, so clicks at 1000, 1300 and 1600 ms give
        // false, true, false, since 1600 is measured from 1000.
        if (deltaTime in 1..500) {
            return true
        }
        lastClickTime = currentTime
        return false
    }
}
