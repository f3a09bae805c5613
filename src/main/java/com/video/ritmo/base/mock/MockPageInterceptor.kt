/*
 * Contract for code that receives a newly created activity to act on.
 */
package com.video.ritmo.base.mock

import android.app.Activity

interface MockPageInterceptor {
    fun intercept(activity: Activity)
}
