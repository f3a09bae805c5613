/*
 * One category row: an inner horizontal RecyclerView backed by a HomeItemAdapter. The adapter is
 * created with the holder and reused, and bind only swaps in the category's contents.
 */
package com.video.ritmo.ui.home.test

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeCategoryWrapped
import com.video.ritmo.R
import com.video.ritmo.ui.home.HomeViewModel2

class HomeTestCategoryViewHolder(itemView: View, private val viewModel: HomeViewModel2): RecyclerView.ViewHolder(itemView) {

    val recyclerView: RecyclerView = ViewCompat.requireViewById(itemView, R.id.rv_item)
    private val itemAdapter = HomeItemAdapter(viewModel)

    init {
        recyclerView.adapter = itemAdapter
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL,false)
    }

    fun bind(item: HomeCategoryWrapped) {
        // The whole list is replaced, so notifyDataSetChanged rebinds every visible item in the
        // row.
        itemAdapter.items = item.contents
        itemAdapter.notifyDataSetChanged()
    }
}
