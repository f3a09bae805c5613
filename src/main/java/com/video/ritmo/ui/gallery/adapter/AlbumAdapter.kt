/*
 * Shows albums as cards in a RecyclerView and forwards taps to an AlbumClickListener. update
 * replaces the backing list. Before that, it compares each old index with the AlbumSignature
 * stored on the previous call and picks a full rebind, a payload rebind or no change, then reports
 * growth or shrinkage. The payload overload of onBindViewHolder hands its payloads to
 * AlbumViewHolder.bind, which calls AlbumView.bind when there are none and only bindText
 * otherwise. Signatures are written after the notifications, so each call compares against the
 * list from the previous call.
 */
package com.video.ritmo.ui.gallery.adapter

import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import album.model.AlbumData
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.ui.gallery.view.AlbumView

class AlbumAdapter(private val itemClickListener: AlbumClickListener) :
    RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    // Size and name of each album as of the last update, used to detect changed items
    private val signatures = ArrayMap<Int, AlbumSignature>()
    /**
     * Backing list, replaced as a whole by update; adapter positions index into it directly.
     */
    private val albums: ArrayList<AlbumData> = ArrayList()

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(albumData: AlbumData, payloads: MutableList<Any>) {
            val albumView = itemView as AlbumView?
            if (albumView != null) {
                // An empty payload list means a full rebind; update sends payload 0 only when the
                // item count changed but the name did not, so only the text is refreshed then.
                if (payloads.isEmpty()) {
                    albumView.bind(albumData)
                } else {
                    albumView.bindText(albumData)
                }
            }
        }
    }

    /**
     * Equality and hash cover both size and name, while update compares the two fields directly
     * instead of calling equals.
     */
    class AlbumSignature(val size: Int, val name: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AlbumSignature) return false

            if (size != other.size) return false
            if (name != other.name) return false

            return true
        }

        override fun hashCode(): Int {
            var result = size
            result = 31 * result + name.hashCode()
            return result
        }

        override fun toString(): String {
            return "HashData(size=$size, name=$name)"
        }

    }

    override fun onBindViewHolder(
        holder: AlbumViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        super.onBindViewHolder(holder, position, payloads)
        val albumData = albums[position]
        holder.bind(albumData, payloads)
    }

    /**
     * Left empty because the payload overload does the binding, and its super call ends up here.
     */
    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {

    }

    interface AlbumClickListener {
        fun onItemClick(position: Int, albumData: AlbumData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val itemView = AlbumView(parent.context)
        // Each card takes 41% of the parent's measured width, so a 1080 px parent gives 442 px
        // after truncation; the height wraps its content.
        val width = (parent.measuredWidth * 0.41f).toInt()
        val params = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = params
        return AlbumViewHolder(itemView).apply {
            itemView.setOnSafeClickListener {
                // The position is read at click time, so the listener gets the item bound now
                // rather than the one at creation.
                val position = bindingAdapterPosition
                itemClickListener.onItemClick(position, albums[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    /**
     * Compares the incoming list with the stored signatures before replacing anything. Only
     * indices present in both lists are checked. Growth is reported as items inserted after the
     * old end, and shrinking as items removed after the new end.
     */
    fun update(list: List<AlbumData>) {
        val beforeSize = albums.size
        if (beforeSize > 0) {
            for (index in 0 until beforeSize) {
                // Old indices beyond the new list's end are skipped here, because the range
                // removal below reports them.
                list.getOrNull(index)?.let {
                    val sign = signatures[index]
                    if (sign != null) {
                        // A name change takes precedence over a size change and forces a full
                        // rebind, e.g. old (5, "A") against new (7, "B") notifies without a
                        // payload.
                        if (it.name != sign.name) {
                            notifyItemChanged(index)
                        } else if (it.all.size != sign.size) {
                            // Only the item count changed: partial rebind via payload
                            notifyItemChanged(index, 0)
                        }
                    }
                }
            }
        }

        albums.clear()
        albums.addAll(list)

        // With 4 old and 6 new items, indices 4 to 5 are inserted; with 6 old and 4 new, 2 items
        // are removed starting at index 4.
        val delta = list.size - beforeSize
        if (delta > 0) {
            notifyItemRangeInserted(beforeSize, delta)
        } else if (delta < 0) {
            notifyItemRangeRemoved(list.size, -delta)
        }

        // Stored only after notifying, so the next update compares against this list.
        list.indices.forEach {
            signatures[it] = AlbumSignature(list.get(it).all.size, list.get(it).name)
        }
    }

}
