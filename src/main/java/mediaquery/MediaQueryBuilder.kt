/*
 * Assembles the parts of a MediaStore query. Builder collects OR-ed type flags, an optional Filter
 * and sort options. build() creates an instance, replaces an empty mask with video plus image,
 * picks the content URI, turns type flags and Filter bounds into separate selection clauses and
 * writes the sort order. projection adds bucket name and duration on Q and later. Callers read the
 * resulting public fields; nothing here joins the clauses or runs the query.
 */
package mediaquery

import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * Builds projection, selections, sort order and content URI of a MediaStore query.
 * Media type flags: 1 = video, 0x10 = image, 0x100 = audio.
 */
class MediaQueryBuilder private constructor() {

    /**
     * 0x11 is video plus image; build overwrites it.
     */
    var mediaTypes = 0x11
    var contentUri: Uri? = null
    val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayListOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DURATION
    )
    else
        arrayListOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.MIME_TYPE
        )
    /**
     * Extra columns read after [projection]; MediaScanner copies them into each item's extras.
     */
    val extProjection = ArrayList<String>()
    /**
     * Set only inside this class, copied from Builder in build.
     */
    var limit = 0
        private set
    val selectionArgs = ArrayList<String>()
    val selections = ArrayList<String>()
    var sortOrder = ""
    /**
     * Copied from the Builder's pending flag.
     */
    var flagged = false

    fun isAudio() = mediaTypes and 0x100 != 0

    fun isImage() = mediaTypes and 0x10 != 0

    fun isVideo() = mediaTypes and 1 != 0

    // True when more than one media type is requested
    fun hasMediaType(): Boolean {
        // Keeps only the three known bits: 0x11 gives 0x11, which is not a single type, so the
        // result is true; 0x10 or 0 give false.
        val types = mediaTypes and 0x111
        return types != 0 && types != 0x100 && types != 0x10 && types != 1
    }

    /**
     * Appends to selections without clearing them; build calls it once on a fresh instance.
     */
    private fun applyFilter(filter: Filter?) {

        if (hasMediaType()) {
            // With mask 0x11 this yields (media_type=3 OR media_type=1), video before image.
            selections.add(buildString {
                append('(')

                if (isVideo()) {
                    append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    append('=')
                    append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                }

                if (isImage()) {
                    // A length above 1 means a clause already follows the opening parenthesis, so
                    // a separator is needed.
                    if (length > 1) {
                        append(" OR ")
                    }
                    append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    append('=')
                    append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                }

                if (isAudio()) {
                    if (length > 1) {
                        append(" OR ")
                    }
                    append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    append('=')
                    append(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
                }
                append(')')
            })
        }
        // A negative bound means unset; 0 is a real bound and adds a clause.
        filter?.run {
            if (minWidth >= 0) {
                selections += "width >= $minWidth"
            }
            if (minHeight >= 0) {
                selections += "height >= $minHeight"
            }
            if (maxWidth >= 0) {
                selections += "width <= $maxWidth"
            }
            if (maxHeight >= 0) {
                selections += "height <= $maxHeight"
            }
            if (maxSize >= 0) {
                selections += "${MediaStore.Files.FileColumns.SIZE} <= $maxSize"
            }
            if (minSize >= 0) {
                selections += "${MediaStore.Files.FileColumns.SIZE} >= $minSize"
            }
            // Extra selections are appended as given, after the bound clauses.
            selections += extraSelections
        }
    }

    // Picks the collection URI of a single media type, otherwise all external files
    private fun updateContentUri(contentType: Int) {
        // Only an exact 1, 0x10 or 0x100 selects a typed collection; mixed masks use the Files
        // URI, where the media_type clause from applyFilter restricts the types.
        contentUri = when (contentType) {
            1 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            0x10 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            else
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            0x100 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            else
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")

        }
    }

    /**
     * Each with-method returns this Builder for chaining.
     */
    class Builder {
        var mediaTypes = 0
        private var filter: Filter? = null
        private var limit = 0
        private val selectionArgs = ArrayList<String>()
        private var sortColumn = MediaStore.MediaColumns.DATE_MODIFIED
        private var descending = true
        private var pending = false

        fun withFilter(filter: Filter) = apply { this.filter = filter }

        /**
         * Flags are OR-ed, so calls only add types: withMediaTypes(1) then withMediaTypes(0x100)
         * gives 0x101.
         */
        fun withMediaTypes(types: Int) = apply { mediaTypes = mediaTypes or types }

        fun build() = MediaQueryBuilder().apply {
            // takeIf yields null for 0, so an empty mask becomes 0x11.
            mediaTypes = this@Builder.mediaTypes.takeIf { it != 0 } ?: 0x11
            updateContentUri(mediaTypes)
            selectionArgs += this@Builder.selectionArgs
            applyFilter(filter)
            // With the defaults this gives date_modified DESC.
            sortOrder = "$sortColumn ${if (descending) "DESC" else "ACS"}"
            limit = this@Builder.limit
            flagged = pending
        }

        fun withPending(pending: Boolean) = apply { this.pending = pending }
    }

    /**
     * Holds the bounds and raw clauses that applyFilter turns into selections.
     */
    class Filter {
        var minWidth = -1
        var minHeight = -1
        var maxWidth = -1
        var maxHeight = -1
        var minSize = -1L
        var maxSize = -1L
        val extraSelections = ArrayList<String>()

        /**
         * Adds raw SQL text that is appended to selections unchanged.
         */
        fun withSelection(selection: String) = apply { extraSelections += selection }
    }

}
