/*
 * Outer adapter over the home categories. Each position becomes a HomeTestCategoryViewHolder whose
 * inner horizontal list shows that category's items. The owner sets categories and notifies.
 */
package com.video.ritmo.ui.home.test

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeCategoryWrapped
import com.video.ritmo.R
import com.video.ritmo.ui.home.HomeViewModel2

class HomeTestCategoryAdapter(private val viewModel: HomeViewModel2): RecyclerView.Adapter<HomeTestCategoryViewHolder>() {

    var categories: List<HomeCategoryWrapped>? = null
    /**
     * One pool is shared by every row's inner RecyclerView, so item holders scrolled out of one
     * row can be reused in another.
     */
    val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onBindViewHolder(holder: HomeTestCategoryViewHolder, position: Int) {
        // categories is non-null whenever getItemCount is above 0, which is the only case in which
        // binding happens.
        holder.bind(categories!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTestCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_home_category, parent, false)
        val holder = HomeTestCategoryViewHolder(view, viewModel)
        holder.recyclerView.setRecycledViewPool(recycledViewPool)
        return holder
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }





}
