/*
 * Handles the trim selection. onCreateView asks the shared view model to parse the video metadata.
 * When the metadata arrives, setupClip sizes the selection view, plays the whole clip in the
 * preview and, on the selection's size callback, loads a thumbnail strip scaled to the video's
 * aspect. Scroll events from the strip and drag events from the selection view both go to
 * onClipChanged with state 1, 2 or 3. onClipChanged recomputes the start and end times in the view
 * model and drives the preview fragment. applyClip, called by the host activity, pauses playback,
 * recomputes the range and asks the view model to export it.
 */
package com.video.ritmo.ui.videoclip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import app.media.logDebug
import app.media2.MediaFileInfo
import com.tencent.bugly.crashreport.CrashReport
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.databinding.FragmentVideoClipAdjustBinding
import com.video.ritmo.widgets.ObsHScrollView

class VideoClipAdjustFragment : BaseFragment() {

    companion object {

        /**
         * The host activity finds this fragment by this tag when the next button is pressed.
         */
        const val TAG = "VideoClipAdjustFragment"

    }

    /**
     * Guards the size callback so thumbnails load only once, even if the selection view reports
     * its size again. Nothing resets it to false.
     */
    private var thumbnailBusy: Boolean = false
    private var previewFragment: VideoClipPreviewFragment? = null
    private val viewModel by activityViewModels<VideoClipViewModel>()
    private lateinit var binding: FragmentVideoClipAdjustBinding

    /**
     * A null value means parsing failed, so the host activity is closed instead of setting up the
     * clip.
     */
    private fun onMediaMeta(mediaInfo: MediaFileInfo?) {
        if (mediaInfo != null) {
            setupClip(mediaInfo)
        } else {
            requireActivity().finish()
            Toast.makeText(context, "视频无效, 请重新选择", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * apply user selection.
     */
    fun applyClip() {
        // A null value means the metadata has not arrived yet, so no times can be computed.
        if (viewModel.mediaParseLiveData.value == null) {
            Toast.makeText(context, "视频正在初始化, 请稍后再操作", Toast.LENGTH_SHORT).show()
            return
        }
        //stop playing.
        findPreviewFragment()?.pausePlayback()
        // The range is recomputed from the current scroll offset, not taken from the last
        // callback, so the export matches what is on screen.
        var x = binding.hsvThumbnail.scrollX
        viewModel.updateSelection(x, binding.videoThumbnail, binding.clipSelection)
        var start = viewModel.startTime
        var end = viewModel.endTime
        // An empty or reversed range, such as start 3000 and end 3000, is sent to the crash
        // reporter as a caught exception and is not exported.
        if (start >= end) {
            CrashReport.postCatchedException(IllegalStateException("clipTime:[$start, $end] is invalid!"))
            Toast.makeText(context, "裁剪范围不合法", Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.exportClip(start, end)
    }

    /**
     * x is the strip's scroll offset. State 1 starts a gesture, 2 continues it and 3 ends it. Any
     * other value only updates the times.
     */
    fun onClipChanged(x: Int, state: Int, leftOnTop: Boolean) {
        //update left/right time.
        viewModel.updateSelection(x, binding.videoThumbnail, binding.clipSelection)
        var start = viewModel.startTime
        var end = viewModel.endTime
        logDebug(TAG, "[$start, $end]")
        when (state) {
            1 -> {
                //start stretch.
                findPreviewFragment()?.setProgressEnabled(false)
                findPreviewFragment()?.resetRange()
            }
            2 -> {
                //while scrolling or dragging, update the range and the seek position.
                if (leftOnTop) {
                    //if the left thumb on top, we show the end time as user operate.
                    findPreviewFragment()?.setRangeAndSeek(end, start, end)
                } else {
                    //we show start time by default.
                    findPreviewFragment()?.setRangeAndSeek(start, start, end)
                }
            }
            3 -> {
                //finished stretch.
                findPreviewFragment()?.setProgressEnabled(true)
                // Once the finger lifts, the new range plays straight away so the user can check
                // the selection.
                findPreviewFragment()?.playRange(start, end)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVideoClipAdjustBinding.inflate(inflater, container, false)
        //parse video meta.
        viewModel.loadMediaMeta()
        //observe parsed info.
        viewModel.mediaParseLiveData.observe(viewLifecycleOwner) { onMediaMeta(it) }
        //setup thumbnail scroll view.
        setupListeners()
        return binding.root
    }

    private fun setupListeners() {
        // Every strip callback reads scrollX itself and always passes leftOnTop as false, so
        // scrolling seeks to the start time.
        binding.hsvThumbnail.setEventListener(object : ObsHScrollView.ScrollListener {
            override fun onTouchUp() {
                onClipChanged(binding.hsvThumbnail.scrollX, 3, false)
            }

            override fun onTouchDown() {
                onClipChanged(binding.hsvThumbnail.scrollX, 1, false)
            }

            override fun onScrolled(x: Int) {
                onClipChanged(binding.hsvThumbnail.scrollX, 2, false)
            }
        })
        //register clip selection listener
        binding.clipSelection.setSliderCallback(object : VideoClipSelectionView.SliderCallback {
            override fun onDragging(leftOnTop: Boolean) {
                onClipChanged(binding.hsvThumbnail.scrollX, 2, leftOnTop)
            }

            override fun onDragEnd() {
                onClipChanged(binding.hsvThumbnail.scrollX, 3, false)
            }

            override fun onDragStart() {
                onClipChanged(binding.hsvThumbnail.scrollX, 1, false)
            }
        })
    }

    private fun setupClip(mediaInfo: MediaFileInfo) {
        // Treated as milliseconds, as the division by 1000 below shows.
        val duration = viewModel.clipDuration
        //note: use after parsed successfully.
        binding.clipSelection.setMaxDuration(duration)
        findPreviewFragment()?.playRange(0L, duration)
        //register size change listener
        binding.clipSelection.setSizeCallback { oneSecondLength ->
            if (thumbnailBusy) {
                return@setSizeCallback
            }
            thumbnailBusy = true
            //selection length per second of the clip duration.
            val oneMsOfThumbnails = oneSecondLength / (duration / 1000F)
            val thumbnailCache = viewModel.thumbnailCache
            thumbnailCache.setRatio(oneMsOfThumbnails)
            //the width of thumbnail view.
            val thumbnailViewWidth = thumbnailCache.computeThumbnailLength(mediaInfo.duration)
            binding.videoThumbnail.setThumbnailLength(thumbnailViewWidth)
            //thumbnail size
            var thumbnailWidth: Int
            var thumbnailHeight: Int
            // For an unrotated 1920x1080 video with thumbnailSize 100, the height is 100 and the
            // width is (100 * 1.777…).toInt() = 177.
            if (mediaInfo.rotation != 90 && mediaInfo.rotation != 270) {
                //calculate width by height.
                thumbnailHeight = viewModel.thumbnailSize
                thumbnailWidth = (thumbnailHeight * (mediaInfo.width.toFloat() / mediaInfo.height)).toInt()
            } else {
                //calculate height by width.
                thumbnailWidth = viewModel.thumbnailSize
                thumbnailHeight = (thumbnailWidth * (mediaInfo.width.toFloat() / mediaInfo.height)).toInt()
            }
            //parse thumbnail
            viewModel.loadThumbnails(thumbnailWidth, thumbnailHeight, viewModel.thumbnailSize, mediaInfo.duration)
                .observe(viewLifecycleOwner) { binding.videoThumbnail.setData(it, mediaInfo) }
        }
    }

    /**
     * The lookup runs lazily and caches the first match. Until the preview is attached it returns
     * null, so callers skip it through safe calls and the lookup is tried again next time.
     */
    private fun findPreviewFragment(): VideoClipPreviewFragment? {
        if (previewFragment == null) {
            val fragment = parentFragmentManager.findFragmentByTag("VideoClipPreviewFragment")
            if (fragment is VideoClipPreviewFragment) {
                previewFragment = fragment
            }
        }
        return previewFragment
    }
}
