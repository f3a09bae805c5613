/*
 * Pairs a faceNum with two separate SafeArrayList bitmap lists, both empty until callers fill
 * them.
 */
package app.thumbnail

import android.graphics.Bitmap
import com.video.media.thumbnail.SafeArrayList

class BitmapHolder(
        val faceNum: Int
) {
    val bitmaps = SafeArrayList<Bitmap>()
    val resultBitmaps = SafeArrayList<Bitmap>()
}
