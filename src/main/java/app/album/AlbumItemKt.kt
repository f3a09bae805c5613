/*
 * Builds an AlbumItemData that holds this Uri, passing 16, empty strings, zeros and nulls for the
 * other arguments.
 */
package app.album

import android.content.Context
import android.net.Uri
import com.tortetix.gallery.lib.data.AlbumItemData

fun Uri.toAlbumItemData(context: Context) = AlbumItemData(
    "", "", 16, null, this, 0L, 0, 0, 0L, 0L, 0, null
)
