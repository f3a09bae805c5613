/*
 * Binds a list of TemplateResource items to selectable thumbnail cells. setData replaces the whole
 * list and refreshes every row. A row click resolves the holder's current position and passes that
 * resource to the registered listener. Partial updates arrive as payloads, either Int flags or
 * lists of numbers, and each flag is forwarded in turn to TemplateSelectViewHolder.bindPayload. A
 * bind without payloads uses flag 0.
 */
package com.video.ritmo.ui.template.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.template.GenerateTask
import app.template.TemplateResource
import com.video.ritmo.R

/**
 * function and stateInfo are handed unchanged to every holder created here.
 */
class TemplateSelectAdapter(private val function: String, private val stateInfo: GenerateTask) :
    RecyclerView.Adapter<TemplateSelectViewHolder>() {

    /**
     * Null until setData is called; getItemCount reports 0 meanwhile.
     */
    private var items: List<TemplateResource>? = null

    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(resource: TemplateResource)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateSelectViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_template_selection, parent, false)
        val holder = TemplateSelectViewHolder(view, function, stateInfo)
        // The listener is attached once per holder. The position is read at click time, so it
        // follows the holder across rebinds.
        view.setOnClickListener { onItemViewClick(holder, it) }
        return holder
    }

    private fun onItemViewClick(holder: TemplateSelectViewHolder, view: View) {
        val adapterPosition = holder.bindingAdapterPosition
        // A holder that is pending removal or layout reports NO_POSITION, and its click is
        // ignored.
        if (adapterPosition == RecyclerView.NO_POSITION) return
        itemClickListener?.onItemClick(items?.get(adapterPosition)!!)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    fun setData(data: List<TemplateResource>) {
        this.items = data
        // Every visible row is rebound with no payload, which means a full flag-0 bind.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: TemplateSelectViewHolder, position: Int) {
        // Passing an empty payload list sends full binds through the same path as partial ones.
        onBindViewHolder(holder, position, mutableListOf())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: TemplateSelectViewHolder, position: Int, payloads: MutableList<Any>) {
        val resource = items!![position]

        // For payloads [2, [1, 3]], bindPayload runs with 2, then 1, then 3. Any payload that is
        // not an Int is treated as a list of numbers.
        when (payloads.size) {
            0 -> {
                holder.bindPayload(resource, 0)
            }

            else -> {
                for (first in payloads) {
                    if (first is Int) {
                        holder.bindPayload(resource, first)
                    } else {
                        for (payload in first as List<Number>) {
                            holder.bindPayload(resource, payload.toInt())
                        }
                    }
                }
            }
        }
    }

}
