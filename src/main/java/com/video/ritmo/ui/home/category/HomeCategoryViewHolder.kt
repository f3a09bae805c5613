/*
 * Binds one home category row: its icon, its colored title, and a horizontal list of the
 * category's contents. The list runs through a HomeCategorySubListAdapter created once per holder
 * and refilled on every bind. Clicks on inner items are passed to the outer CategoryClickListener.
 * The row's bindingAdapterPosition is read at click time, so it reflects where the row is at that
 * moment, not where it was when bound.
 */
package com.video.ritmo.ui.home.category

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.HomeViewModel2
import app.home.HomeCategoryWrapped
import imageloader.GlideUtils
import app.media.logDebug

/**
 * 首页分类ViewHolder
 */
class HomeCategoryViewHolder(
    private val view: HomeCategoryItemView,
    val listener: HomeCategoryAdapter.CategoryClickListener?,
    private val viewModel: HomeViewModel2,
) : RecyclerView.ViewHolder(view) {

    companion object

    private val subListAdapter: HomeCategorySubListAdapter

    init {
        subListAdapter = HomeCategorySubListAdapter(
            view.videoList,
            viewModel,
            object : HomeCategorySubListAdapter.OnItemClickListener {
                override fun onItemClick(index: Int, data: GeniusMenuDetailResp) {
                    // The listener may be null, in which case inner clicks are dropped.
                    listener?.onItemClick(bindingAdapterPosition, index, data)
                }
            })
        // With no item animator, the full refresh from setData does not run change animations on
        // every bind.
        view.videoList.itemAnimator = null
        view.videoList.adapter = subListAdapter
    }

    fun bind(data: HomeCategoryWrapped) {
        val defaultColor = Color.parseColor("#2B2B2B")
        val placeholder = ColorDrawable(defaultColor)
        GlideUtils.with(view.icon)
            .load(data.category.image)
            .placeholder(placeholder)
            .into(view.icon)

        // The category color is a string. If parseColor rejects it, the title falls back to white.
        try {
            //字体颜色
            view.title.setTextColor(Color.parseColor(data.category.color))
        } catch (e: Exception) {
            view.title.setTextColor(Color.WHITE)
            e.printStackTrace()
        }
        //字体内容
        if (data.category.id == 0L) {
            view.title.background = placeholder
            view.title.text = "               "
        } else {
            view.title.background = null
            view.title.text = data.category.name
        }

        val time = System.currentTimeMillis()
        // The inner list is replaced as a whole on each bind; the logged time covers only this
        // call.
        subListAdapter.setData(data.contents)
        logDebug(this, "HomeCategoryViewHolder", "submit cost:${System.currentTimeMillis() - time}")
    }

}
