/*
 * Checks that MediaScanner groups media files into albums behind a leading album that holds
 * everything. FakeMediaProvider is registered under the "media" authority and answers every query
 * from the rows table, building each requested column by name, so the scanner reads the five rows
 * below. The test takes the flow's last emission, the finished album list, and checks which rows
 * were kept, how they split into images and videos, and the uris and durations derived for them.
 */
package com.tortetix.gallery.lib.scanner

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.tortetix.gallery.lib.data.AlbumItemData
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import mediaquery.MediaQueryBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MediaScannerTest {

    /** The media store: rows of (name, bucket, mime), answered for any media query. */
    class FakeMediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Columns follow the caller's projection; _id is the 1-based row index, so b.mp4 gets
            // id 2.
            val cursor = MatrixCursor(projection)
            rows.forEachIndexed { i, (name, bucket, mime) ->
                cursor.addRow(projection!!.map { column ->
                    when (column) {
                        "_id" -> i + 1L
                        "_display_name" -> name
                        "bucket_display_name" -> bucket
                        "mime_type" -> mime
                        "_data" -> "/sdcard/$bucket/$name"
                        "duration" -> if (mime?.startsWith("video") == true) 4000L else null
                        else -> 100
                    }
                })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * d.txt (text/plain) and e.jpg (null mime) are expected to be left out, leaving three
         * media files.
         */
        val rows = listOf(
            Triple("a.jpg", "Camera", "image/jpeg"),
            Triple("b.mp4", "Camera", "video/mp4"),
            Triple("c.png", "Screenshots", "image/png"),
            Triple("d.txt", "Camera", "text/plain"),
            Triple("e.jpg", "Camera", null),
        )
    }

    @Test
    fun groupsMediaByAlbumBehindTheAllAlbumWithItsCameraCell() {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        val query = MediaQueryBuilder.Builder().withMediaTypes(0x11).withPending(true).build()

        // last() collects the whole flow and keeps only its final album list.
        val albums = runBlocking { MediaScanner().request(RuntimeEnvironment.getApplication(), query).last() }

        assertEquals("全部", albums[0].name)
        assertEquals(setOf("Camera", "Screenshots"), albums.drop(1).map { it.name }.toSet())
        val all = albums[0]
        // The leading album's list begins with an ALL-type cell before the files, which is why
        // file names are read after drop(1).
        assertEquals(AlbumItemData.Type.ALL, all.all[0].type)
        assertEquals(listOf("a.jpg", "b.mp4", "c.png"), all.all.drop(1).map { it.itemName })
        assertEquals(2, all.images.size)
        val camera = albums.first { it.name == "Camera" }
        assertEquals(listOf("a.jpg", "b.mp4"), camera.all.map { it.itemName })
        assertEquals(listOf("b.mp4"), camera.videos.map { it.itemName })
        assertEquals(4000L, camera.videos[0].durationMills)
        assertEquals(Uri.parse("content://media/external/file/2"), camera.videos[0].uri)
    }
}
