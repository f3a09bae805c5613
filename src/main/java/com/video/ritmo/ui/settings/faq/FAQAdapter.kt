/*
 * Shows FAQ questions as a list of text rows and reports taps on them to the listener. update
 * swaps the whole content of items, and every other method reads from that one list.
 * onCreateViewHolder inflates the row and sets its click handler once per holder. onBindViewHolder
 * only sets the question text. The listener gets the adapter position and the FAQData at that
 * position.
 */
package com.video.ritmo.ui.settings.faq

import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.R
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.widgets.ThemeTextView

class FAQAdapter(onClicked: OnQuestionClickListener) :
    RecyclerView.Adapter<FAQAdapter.FAQViewHolder>() {
    interface OnQuestionClickListener {
        fun onQuestionClicked(position: Int, data: FAQData)
    }

    private val listener = onClicked

    private val items = mutableListOf<FAQData>()

    /**
     * Returns null instead of throwing when i is out of range; with 3 items, getItem(5) gives
     * null.
     */
    fun getItem(i: Int): FAQData? {
        return items.getOrNull(i)
    }

    override fun onBindViewHolder(holder: FAQViewHolder, position: Int) {
        val data = items[position]
        holder.bind(data)
    }

    /**
     * The click handler is attached here, once per holder, and not in onBindViewHolder. Because
     * holders are reused for other rows, the handler looks up the position when the tap happens.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_faq_question, parent, false)
        return FAQViewHolder(view).apply {
            itemView.setOnSafeClickListener {
                val pos = bindingAdapterPosition
                val data = items[bindingAdapterPosition]
                listener.onQuestionClicked(pos, data)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces all items, so an empty list clears the view. notifyDataSetChanged redraws every
     * row, because no finer change is computed.
     */
    fun update(list: List<FAQData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    class FAQViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val questionView: ThemeTextView

        init {
            // requireViewById throws if item_faq_question has no tv_question view.
            questionView = ViewCompat.requireViewById(view, R.id.tv_question)
        }

        fun bind(item: FAQData) {
            questionView.apply {
                this.text = item.question
            }
        }
    }
}
