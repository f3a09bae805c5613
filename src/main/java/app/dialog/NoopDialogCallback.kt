/*
 * Lets the clip page run with its mock hook in place but inert: intercept returns at once.
 */
package app.dialog

import android.app.Activity
import com.video.ritmo.base.mock.MockPageInterceptor

/**
 * Mock hook of the video clip page that does nothing.
 */
class NoopDialogCallback : MockPageInterceptor {
    override fun intercept(activity: Activity) {
    }
}
