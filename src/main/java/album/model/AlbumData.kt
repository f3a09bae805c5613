/*
 * Groups album items under a name in three mutable lists, all, images and videos, each empty by
 * default.
 */
package album.model

import com.tortetix.gallery.lib.data.AlbumItemData

data class AlbumData(
        val name: String,
        val all: ArrayList<AlbumItemData> = arrayListOf(),
        val images: ArrayList<AlbumItemData> = arrayListOf(),
        val videos: ArrayList<AlbumItemData> = arrayListOf())
