/*
 * Shows album media in a three-column grid and turns a tapped photo, or a photo returned by the
 * capture screen, into a request run through a chain of interceptors. Both paths go through
 * handleAlbumItem, which needs the activity-shared view model's intent data and ignores new items
 * while an earlier chain job is still active. The chain runs on the Default dispatcher, and its
 * response is passed to onInterceptorResponse on the main thread, followed by an error dialog when
 * the response has an error message. Subclasses can change the camera facing, the interceptor list
 * and the response handling.
 */
package com.video.ritmo.ui.gallery.fragment

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import album.model.AlbumData
import app.album.toAlbumItemData
import app.analytics.Analytics
import events.AnalyticsEvent
import app.gallery.face.GalleryRequest
import app.gallery.face.GalleryResponse
import app.gallery.face.GalleryInterceptor
import app.gallery.face.InterceptorFactory
import com.tortetix.gallery.lib.data.AlbumItemData
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.ui.camera.PhotoCaptureActivity
import com.video.ritmo.ui.gallery.GalleryIntentDataWrapper
import com.video.ritmo.ui.gallery.GalleryViewModel
import com.video.ritmo.ui.gallery.adapter.GalleryAdapter
import com.video.ritmo.ui.gallery.interceptor.GalleryRealInterceptorChain
import com.video.ritmo.ui.template.dialog.ErrorHandleDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class GalleryFragment: BaseFragment(), GalleryAdapter.GalleryClickListener {

    private val adapter = GalleryAdapter(this)
    /**
     * Owned by the activity, so this fragment shares the view model with the activity; the first
     * read must come after attach, since requireActivity throws before that.
     */
    val viewModel: GalleryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(GalleryViewModel::class.java)
    }
    /**
     * Built once and returned as the root view from every onCreateView call.
     */
    val galleryRecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        RecyclerView(requireContext())
            .apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                adapter = this@GalleryFragment.adapter
                setHasFixedSize(true)
                val layoutManager = GridLayoutManager(requireContext(), 3)
                setLayoutManager(layoutManager)
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position = parent.getChildAdapterPosition(view)
                        val layoutManager = parent.layoutManager as GridLayoutManager
                        val spanCount = layoutManager.spanCount
                        // A view that is being removed reports position -1, so columnIndex is -1,
                        // no branch below matches and left stays 0.
                        val columnIndex = position % spanCount
                        val ITEM_WIDTH_COEFFICIENT = 0.28F
                        // The three cells share the leftover width as four equal gaps. For
                        // example, width 1080 gives itemSpace 907.2, space 43 and offset 360 -
                        // 302.4 - 43 = 14, because measuredWidth / 3 is integer division.
                        val itemSpace = (parent.measuredWidth * ITEM_WIDTH_COEFFICIENT * spanCount)
                        val space = ((parent.measuredWidth - itemSpace) / (spanCount + 1)).toInt()
                        val offset =
                            (parent.measuredWidth / 3 - parent.measuredWidth * ITEM_WIDTH_COEFFICIENT - space).toInt()
                        // With width 1080, items start at 43, 360 + 29 and 720 + 14, which leaves
                        // about 43 px between items and at both edges; only the left inset is set.
                        when (columnIndex) {
                            0 -> {
                                outRect.left = space
                            }
                            1 -> {
                                outRect.left = space - offset
                            }
                            2 -> {
                                outRect.left = offset
                            }
                        }
                        outRect.bottom = space
                    }

                    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                        super.onDraw(c, parent, state)
                    }
                })
            }
    }
    private var job: Job? = null

    override fun onItemClick(position: Int, item: AlbumItemData) {
        // Type 4096 opens the capture screen; any other type is handled as a picked photo. The !!
        // reads throw if the view model has no intent data.
        if (item.type == 4096) {
            // camera
            startActivityForResult(
                PhotoCaptureActivity.createIntent(
                    requireContext(),
                    viewModel.intentData?.detailResp!!,
                    viewModel.intentData?.detailDesResp!!,
                    isFrontCamera()
                ), 2001
            )
            val event = AnalyticsEvent()
            event.setEvent("c000_album_click")
            // Value "3" marks the camera tap here and "1" marks a photo tap below.
            event.setValue("3")
            Analytics.track(event)

        } else {
            // photo
            val event = AnalyticsEvent()
            event.setEvent("c000_album_click")
            event.setValue("1")
            Analytics.track(event)
            handleAlbumItem(item)
        }
    }

    open fun isFrontCamera(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only on the capture request finishing with result code 22 and an intent; any other
        // result is ignored.
        if (requestCode == 2001 && resultCode == 22 && data != null) {
            val uri = data.getParcelableExtra<Uri>("key_capture_uri")
            if (uri != null) {
                // A null conversion drops the captured photo without feedback.
                val albumItem = uri.toAlbumItemData(requireContext())
                if (albumItem != null) {
                    handleAlbumItem(albumItem)
                }
            }
        }
    }

    fun handleAlbumItem(item: AlbumItemData) {
        // Without intent data the item is dropped.
        val wrapper = viewModel.intentData ?: return
        // Runs when there is no job or the last one has finished; a tap during a running chain is
        // ignored, not queued.
        if (job?.isActive != true) {
            proceedInterceptor(item, wrapper)
        }
    }

    fun proceedInterceptor(file: AlbumItemData, wrapper: GalleryIntentDataWrapper) {
        // The request carries a single file and an empty map.
        val request = GalleryRequest(
            wrapper.detailResp, wrapper.detailDesResp, mutableListOf(file), ArrayMap()
        )
        job = lifecycleScope.launch(Dispatchers.Default) {
            // The chain starts at interceptor index 0 with the same request that proceed receives.
            val chain = GalleryRealInterceptorChain(
                this@GalleryFragment, createInterceptors(wrapper), 0, request
            )
            val response = chain.proceed(request)

            withContext(Dispatchers.Main) {
                onInterceptorResponse(response)
            }
            // onInterceptorResponse has already run by this point, even for an error response; the
            // dialog follows it.
            if (response.errorMsg != null) {
                withContext(Dispatchers.Main) {
                    ErrorHandleDialog.show(requireActivity(), response.errorCode)
                }
            }

        }
    }

    /**
     * Does nothing by default.
     */
    open fun onInterceptorResponse(response: GalleryResponse) {}

    open fun createInterceptors(wrapper: GalleryIntentDataWrapper): List<GalleryInterceptor> {
        return InterceptorFactory.buildInterceptors(wrapper.detailResp)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return galleryRecyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.mediaListLiveData.observe(viewLifecycleOwner) { onListChanged(it) }
        // Observers are tied to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.selectedIndexLiveData.observe(viewLifecycleOwner) { onAdapterPositionChanged(it) }
    }

    private fun onAdapterPositionChanged(index: Int) {
        // Detaching and reattaching the adapter makes the RecyclerView drop its current item views
        // and bind fresh ones for the selected album.
        galleryRecyclerView.adapter = null
        galleryRecyclerView.stopScroll()
        adapter.selectAlbum(index)
        galleryRecyclerView.adapter = adapter
    }

    private fun onListChanged(list: List<AlbumData>) {
        // An empty list leaves the previous content on screen.
        if (list.isNotEmpty()) {
            adapter.update(list)
        }
    }

    companion object
}
