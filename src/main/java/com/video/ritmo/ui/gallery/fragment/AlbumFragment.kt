package com.video.ritmo.ui.gallery.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import album.model.AlbumData
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.ui.gallery.GalleryViewModel
import com.video.ritmo.ui.gallery.adapter.AlbumAdapter

/**
 * The albums of the scan in a two-column grid; a tap selects that album for the media grid.
 */
class AlbumFragment : BaseFragment(), AlbumAdapter.AlbumClickListener {

    private val adapter = AlbumAdapter(this)

    private val viewModel: GalleryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[GalleryViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@AlbumFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.mediaListLiveData.observe(viewLifecycleOwner) { adapter.update(it) }
    }

    override fun onItemClick(position: Int, albumData: AlbumData) {
        viewModel.setSelectedIndex(position)
    }
}
