/*
 * Test home screen listing menu categories. It shares HomeViewModel2 with its activity, attaches a
 * HomeTestCategoryAdapter to the list, feeds it each non-empty menu list from menuLiveData and
 * then asks the view model to start observing menus.
 */
package com.video.ritmo.ui.home.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.databinding.FragmentHomeTestBinding
import com.video.ritmo.ui.home.HomeViewModel2

class HomeTestFragment : BaseFragment() {

    private lateinit var binding: FragmentHomeTestBinding
    private lateinit var viewModel: HomeViewModel2
    private lateinit var adapter: HomeTestCategoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHomeTestBinding.inflate(inflater, container, false)
        // Scoped to the activity, so this fragment and other holders of the same activity get the
        // same HomeViewModel2 instance.
        viewModel = ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java)
        setupContent()
        return binding.root
    }

    fun setupContent() {
        adapter = HomeTestCategoryAdapter(viewModel)
        binding.rvHome.adapter = adapter
        viewModel.menuLiveData.observe(viewLifecycleOwner) {
            // An empty list is ignored, so the adapter keeps the categories it showed before.
            if (it.isNotEmpty()) {
                adapter.categories = it
                adapter.notifyDataSetChanged()
            }
        }
        // Called after the observer is registered, so values that menuLiveData emits from here on
        // reach the adapter.
        viewModel.observeMenus()
    }
}
