package app.mock

import android.app.Activity
import com.video.ritmo.base.mock.MockPageInterceptor

/**
 * Mock hook of the template preview page; the page runs as it is.
 */
class PageInterceptor : MockPageInterceptor {
    override fun intercept(activity: Activity) {
    }
}
