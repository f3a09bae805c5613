/*
 * Adapter for one row of template items. Each position is bound by a HomeItemViewHolder that
 * shares the given HomeViewModel2. The owner replaces items and then notifies the adapter.
 */
package com.video.ritmo.ui.home.test

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.R
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.HomeViewModel2

class HomeItemAdapter(private val viewModel: HomeViewModel2): RecyclerView.Adapter<HomeItemViewHolder>() {

    var items: List<GeniusMenuDetailResp>? = null

    override fun onBindViewHolder(holder: HomeItemViewHolder, position: Int) {
        // items cannot be null here, because getItemCount reports 0 when it is null, so no
        // position is bound then.
        holder.bind(items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_home_item, parent, false)
        return HomeItemViewHolder(view, viewModel)
    }

    override fun onViewRecycled(holder: HomeItemViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
