/*
 * Shows the media items of one selected album as a square grid and reports taps on them. update
 * stores the full album list, points currentItems at the selected album's items and refreshes
 * everything; it does nothing while the switching flag is set. selectAlbum changes the selected
 * index and refreshes the same way, keeping the flag raised only while it runs. Binding, the item
 * count and clicks all read currentItems, which stays null until the first update or selectAlbum,
 * so the grid starts empty.
 */
package com.video.ritmo.ui.gallery.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import album.model.AlbumData
import com.tortetix.gallery.lib.data.AlbumItemData
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.ui.gallery.view.GalleryView
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class GalleryAdapter(private val itemClickListener: GalleryClickListener) :
    RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {

    private val albums: ArrayList<AlbumData> = ArrayList()
    /**
     * Read-only view of the selected album's items; null counts as zero items.
     */
    private var currentItems: List<AlbumItemData>? = null
    private var selectedPosition = 0
    // Set while the selected album is being switched; updates are skipped meanwhile
    private val switching = AtomicBoolean(false)

    class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AlbumItemData) {
            (itemView as GalleryView).bind(item)
        }
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        // getOrNull leaves the holder unbound when the position falls outside currentItems.
        currentItems?.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    interface GalleryClickListener {
        fun onItemClick(position: Int, albumItemData: AlbumItemData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val itemView = GalleryView(parent.context)
        // Square cells at 28% of the parent width, so a 1000 px parent gives 280 px on each side.
        val width = (parent.measuredWidth * 0.28f).toInt()
        val params = ViewGroup.LayoutParams(width, width)
        itemView.layoutParams = params
        return GalleryViewHolder(itemView).apply {
            itemView.setOnSafeClickListener {
                val position = bindingAdapterPosition
                currentItems?.getOrNull(position)?.let {
                    itemClickListener.onItemClick(position, it)
                }
            }
        }
    }

    fun selectAlbum(position: Int) {
        switching.set(true)
        selectedPosition = position
        // An unmodifiable view over the album's own list, not a copy.
        currentItems = Collections.unmodifiableList(albums[position].all)
        notifyDataSetChanged()
        switching.set(false)
    }

    override fun getItemCount(): Int {
        return currentItems?.size ?: 0
    }

    fun update(list: List<AlbumData>) {
        // Skips the whole refresh, including storing the new list, while selectAlbum is running.
        if (switching.get()) return
        // Items may be added, removed or replaced, so the whole content is refreshed.
        albums.clear()
        albums.addAll(list)
        currentItems = Collections.unmodifiableList(albums[selectedPosition].all)
        albums.getOrNull(selectedPosition)?.let {
            if (!switching.get()) {
                notifyDataSetChanged()
            }
        }
    }

}
