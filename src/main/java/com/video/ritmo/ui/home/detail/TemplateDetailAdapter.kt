/*
 * Backs the detail pager with a mixed list of templates and ad slots. It creates a template
 * fragment or an ad fragment for each index. update replaces the whole list, and getItem lets the
 * activity tell which kind of page is at an index.
 */
package com.video.ritmo.ui.home.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp

class TemplateDetailAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    private val dataList = ArrayList<Any>()

    fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun createFragment(position: Int): Fragment {
        return when (val data = dataList[position]) {
            is GeniusMenuDetailResp -> TemplateDetailFragment.newInstance(data)
             is AdPageData -> {
                 TemplateDetailAdFragment.newInstance(position)
             }
            else -> {
                // The list may hold only templates and ad slots. Any other item fails here when
                // its page is created.
                throw IllegalArgumentException("")
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun update(list: List<Any>) {
        dataList.clear()
        dataList.addAll(list)
        // The full notify rebinds every page after the list is replaced.
        notifyDataSetChanged()
    }
}
