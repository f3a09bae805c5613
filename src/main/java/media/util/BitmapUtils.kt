/*
 * Decodes, measures, crops and saves bitmaps from files and content URIs. The measuring helpers
 * set inJustDecodeBounds so BitmapFactory reads only the image header into the options' out fields
 * without building pixels. Most helpers catch and log errors instead of throwing, so callers must
 * check results.
 */
package media.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    /**
     * Returns null when the file cannot be opened or decoded; the finally block closes the stream
     * either way and ignores close errors.
     */
    fun decodeFile(file: File, options: BitmapFactory.Options): Bitmap? {
        var bitmap: Bitmap? = null
        var stream: FileInputStream? = null
        try {
            stream = FileInputStream(file)
            bitmap = BitmapFactory.decodeStream(stream, null, options)
        } catch (e: Exception) {
            Log.e("BitmapFactory", "Unable to decode stream: $e")
        } finally {
            try {
                stream?.close()
            } catch (ignored: IOException) {
            }
        }
        return bitmap
    }

    /**
     * Decodes the whole image before cutting out rect, so memory grows with the source size. The
     * rect must lie inside the bitmap or createBitmap throws, and nothing here catches that; for
     * example, a 1000x800 source with rect (100, 50, 400, 250) gives a 300x200 bitmap.
     */
    fun cropBitmap(context: Context, uri: Uri, rect: Rect): Bitmap {
        val cr = context.contentResolver
        val inputStream = cr.openInputStream(uri)
        val originBitmap = BitmapFactory.decodeStream(inputStream)
        val bitmap = Bitmap.createBitmap(originBitmap,
                rect.left, rect.top, rect.width(), rect.height())
        return bitmap
    }

    @JvmStatic
    fun getImageBounds(context: Context, uri: Uri): Rect {
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        try {
            val cr = context.contentResolver
            val inputStream = cr.openInputStream(uri)
            BitmapFactory.decodeStream(inputStream, null, op)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The rect is anchored at the origin, so a 4000x3000 image yields Rect(0, 0, 4000, 3000);
        // if opening the URI throws, the size is whatever the options still hold.
        return Rect(0, 0, op.outWidth, op.outHeight)
    }

    @JvmStatic
    fun getUriImageSize(context: Context, path: Uri): Point {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeStream(context.contentResolver.openInputStream(path), null, options)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        // Same header-only read as getImageBounds, returned as a Point.
        return Point(options.outWidth, options.outHeight)
    }

    @JvmStatic
    fun getFileImageSize(path: String): Point {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            // Reads a file path instead of a content URI.
            BitmapFactory.decodeFile(path, options)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return Point(options.outWidth, options.outHeight)
    }

    fun isImageUri(context: Context, uri: Uri): Boolean {
        var result = true
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeStream(context.contentResolver.openInputStream(uri), null, options)
            // True only when the header decode reported a non-empty MIME type; an exception while
            // opening or reading the URI gives false.
            result = !(options.outMimeType == null || options.outMimeType.isEmpty())
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            result = false
        }
        return result
    }

    /**
     * Writes the bitmap as JPEG at quality 100, replacing any existing content; a failed
     * createNewFile is only logged, and the write is still attempted.
     */
    fun saveBitmap(bitmap: Bitmap, path: String) {
        val targetFile = File(path)
        try {
            targetFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(targetFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            // Flushes before the finally block closes the stream, and close errors are only
            // logged.
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.run {
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
