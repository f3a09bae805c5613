package com.video.ritmo.ui.videoclip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.databinding.FragmentVideoClipPreviewBinding
import com.video.ritmo.ui.template.page.VideoProgressFragment
import player.EmptyPlayerListener

/**
 * Plays the video being trimmed, looping inside the chosen range; the activity's progress bar
 * follows it.
 */
class VideoClipPreviewFragment : BaseFragment() {

    private val viewModel by activityViewModels<VideoClipViewModel>()
    private lateinit var binding: FragmentVideoClipPreviewBinding
    private var rangeStart = 0L
    private var rangeEnd = -1L

    private val rangeListener = object : EmptyPlayerListener() {
        override fun onPositionChanged(position: Long) {
            // position is in microseconds
            if (rangeEnd > 0 && position / 1000 >= rangeEnd) {
                binding.root.post { binding.videoView.playerCore.seekTo(rangeStart) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVideoClipPreviewBinding.inflate(inflater, container, false)
        binding.videoView.setVideoSource(viewModel.videoUri)
        binding.videoView.playerCore.addListener(rangeListener)
        findProgressFragment()?.attachPlayer(binding.videoView.playerCore)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        binding.videoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.videoView.release()
    }

    fun pausePlayback() {
        binding.videoView.pause()
    }

    fun setProgressEnabled(enabled: Boolean) {
        findProgressFragment()?.setUpdatesPaused(!enabled)
    }

    fun resetRange() {
        rangeEnd = -1L
    }

    /**
     * Shows the frame at [seekMs] while the range [startMs, endMs] is being dragged.
     */
    fun setRangeAndSeek(seekMs: Long, startMs: Long, endMs: Long) {
        rangeStart = startMs
        rangeEnd = endMs
        binding.videoView.pause()
        binding.videoView.playerCore.seekTo(seekMs)
    }

    fun playRange(startMs: Long, endMs: Long) {
        rangeStart = startMs
        rangeEnd = endMs
        findProgressFragment()?.let {
            it.startOffset = startMs
            it.duration = endMs - startMs
        }
        binding.videoView.playerCore.seekTo(startMs)
        binding.videoView.play()
    }

    private fun findProgressFragment(): VideoProgressFragment? =
        parentFragmentManager.fragments.lastOrNull { it is VideoProgressFragment } as VideoProgressFragment?
}
