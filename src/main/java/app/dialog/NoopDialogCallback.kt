package app.dialog

import android.app.Activity
import mellelor.MockPageInterceptor

/**
 * Mock hook of the video clip page that does nothing.
 */
class NoopDialogCallback : MockPageInterceptor {
    override fun intercept(activity: Activity) {
    }
}
