/*
 * Turns a path into a shareable Uri: a FileProvider content Uri under authority
 * packageName.provider on API 24 and up, and a plain file Uri below that.
 */
package app.support

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object FileUris {

    fun getFileUri(context: Context, path: String): Uri {
        val imagePath = File(path)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${context.packageName}.provider", imagePath)
        } else {
            Uri.fromFile(imagePath)
        }
    }
}
