/*
 * Singleton offering a hook that receives a bitmap and a reset hook.
 */
package media.util

import android.graphics.Bitmap

object BitmapSink {

    // 接受到Bitmap
    fun accept(bitmap: Bitmap) {

    }

    // 复位
    fun onReset() {
    }

}
