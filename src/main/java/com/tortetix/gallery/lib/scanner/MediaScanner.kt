/*
 * Runs a content query built from a MediaQueryBuilder, turns each row into an AlbumItemData and
 * groups the rows into albums. request joins the selections and projections, passes each row
 * through parseCursor, and files every result under an all-items album and an album keyed by name.
 * Videos and images also go into their own lists. The result is a cold Flow: nothing is queried
 * until it is collected, and it emits snapshots every limit items, then a final list.
 */
package com.tortetix.gallery.lib.scanner

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.collection.ArrayMap
import com.video.ritmo.R
import album.model.AlbumData
import com.tortetix.gallery.lib.data.AlbumItemData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import mediaquery.MediaQueryBuilder
import mediaquery.MediaQueryDefaults
import java.io.File

class MediaScanner {

    init {
        MediaQueryDefaults()
    }

    /**
     * Joins the conditions with " and " and no parentheses, so ["a=1", "b=2"] becomes "a=1 and
     * b=2". An empty list gives the range 0..-1, which runs zero times, and the result is empty.
     */
    fun buildSelection(selections: MutableList<String>): String {
        val builder = StringBuilder()
        for (i in 0..if (selections.size > 0) selections.size - 1 else -1) {
            builder.append(selections[i])
            if (i < selections.size - 1) {
                builder.append(" and ")
            }
        }

        return builder.toString()
    }

    /**
     * Base columns come first and extra columns after. For example, 3 base and 2 extra give 5
     * entries, and index 3 maps to extProjection[0].
     */
    fun buildProjection(request: MediaQueryBuilder): Array<String> {
        return Array(request.projection.size + request.extProjection.size) { i ->
            if (i < request.projection.size) request.projection[i] else request.extProjection[i - request.projection.size]
        }
    }

    companion object {
        private const val TAG = "MediaScanner"
    }

    /**
     * Returns null when the row has no MIME type, or when its type is not video, image or audio;
     * request then skips that row.
     */
    fun parseCursor(
        context: Context,
        cursor: Cursor,
        extraKey: List<String>,
        contentUri: Uri
    ): AlbumItemData? {
        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
        val itemName =
            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).orEmpty()
        val createDate =
            cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED))
        val sizeBytes =
            cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
        val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)).orEmpty()

        val bucketName =
            cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)

        // From Android Q on, the bucket name column is used, with null becoming empty. Before Q
        // the album is the parent directory of the path, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
        // "Camera".
        val albumName =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (if(cursor.isNull(bucketName))null else cursor.getString(bucketName)).orEmpty()
            } else {
                File(path).parentFile?.name.orEmpty()
            }
        val widthPx = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH))
        val heightPx = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT))
        val mime = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
        if (mime == -1) {
            Log.i(TAG, "parseCursor: ${path}")
        }
        val mimeType = cursor.getString(mime) ?: return null
        val uri = ContentUris.withAppendedId(
            contentUri,
            id
        )
        val type = when (mimeType.substringBefore('/')) {
            "video" -> AlbumItemData.Type.VIDEO
            "image" -> AlbumItemData.Type.IMAGE
            "audio" -> AlbumItemData.Type.AUDIO
            else -> return null
        }
        // Each extra column is copied with the Bundle type matching its cursor field type. NULL
        // values add no key, so a missing key means the column was null.
        val extras = Bundle()
        for (key in extraKey) {
            val extraIndex = cursor.getColumnIndex(key)
            when (cursor.getType(extraIndex)) {
                Cursor.FIELD_TYPE_NULL -> {
                }
                Cursor.FIELD_TYPE_INTEGER -> extras.putInt(key, cursor.getInt(extraIndex))
                Cursor.FIELD_TYPE_FLOAT -> extras.putFloat(key, cursor.getFloat(extraIndex))
                Cursor.FIELD_TYPE_STRING -> extras.putString(key, cursor.getString(extraIndex))
                Cursor.FIELD_TYPE_BLOB -> extras.putByteArray(key, cursor.getBlob(extraIndex))
            }
        }
        val durationMills = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)
        // durationMills is 0 when the duration column is null, and degree is always 0.
        return AlbumItemData(
            albumName,
            itemName,
            type,
            path,
            uri,
            sizeBytes,
            widthPx,
            heightPx,
            if(cursor.isNull(durationMills))0 else cursor.getLong(durationMills),
            createDate,
            0,
            extras
        )
    }

    fun request(context: Context, request: MediaQueryBuilder): Flow<List<AlbumData>> = flow {
        val albumNameMap = ArrayMap<String, AlbumData>()
        val mediaList = mutableListOf<AlbumData>()
        // When flagged, a placeholder of type ALL goes first into allAlbum.all and counts toward
        // the limit check below.
        val allAlbum = AlbumData(context.getString(R.string.gallery_lib_all))
        if (request.flagged) {
            allAlbum.all.add(
                AlbumItemData(
                    "", "", AlbumItemData.Type.ALL, null, Uri.EMPTY,
                    0, 0, 0, 0, 0, 0, null
                )
            )
        }
        // With no contentUri nothing is queried, and only the all-items album is emitted.
        request.contentUri?.let { content ->
            val resolver = context.contentResolver
            val projection = buildProjection(request)
            val selections = buildSelection(request.selections)
            Log.i(TAG, "request: $selections")
            resolver.query(
                content,
                projection,
                selections, null, request.sortOrder
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    parseCursor(context, cursor, request.extProjection, content)?.let {
                        val albumName = it.albumName
                        // The album is created the first time its name is seen, so the ?. calls
                        // below find it. Audio items go only into the all lists.
                        if (albumNameMap[albumName] == null) {
                            albumNameMap[albumName] = AlbumData(albumName)
                        }
                        allAlbum.all.add(it)
                        albumNameMap[albumName]?.all?.add(it)
                        when (it.type) {
                            AlbumItemData.Type.VIDEO -> {
                                allAlbum.videos.add(it)
                                albumNameMap[albumName]?.videos?.add(it)
                            }
                            AlbumItemData.Type.IMAGE -> {
                                allAlbum.images.add(it)
                                albumNameMap[albumName]?.images?.add(it)
                            }
                        }
                    }
                    // A snapshot is emitted whenever the size of allAlbum.all is a multiple of
                    // limit after a row; limit 50 emits at 50, 100 and so on. toList copies the
                    // outer list, so clearing mediaList later does not change what was emitted.
                    if (request.limit > 0 && allAlbum.all.size % request.limit == 0) {
                        mediaList.clear()
                        mediaList.add(allAlbum)
                        mediaList.addAll(albumNameMap.values)
                        Log.i(TAG, "request: all ${allAlbum.all.size}")
                        emit(mediaList.toList())
                    }
                }
            }
        }
        // The final emission always follows, with the all-items album first and the named albums
        // after it.
        mediaList.clear()
        mediaList.add(allAlbum)
        mediaList.addAll(albumNameMap.values)
        emit(mediaList)
    }
}
