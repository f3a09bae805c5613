/*
 * Shows the playback time and a seek bar for a player handed in through attachPlayer, and turns
 * drags and play-button taps into calls on that player. Position callbacks are posted to the main
 * thread, shifted by startOffset and written to the bar and label, unless a drag is under way or
 * updates are paused. A nonzero duration overrides the player's own length as the bar maximum. A
 * clip-mode argument picks a different layout and set of strings while keeping one binding class.
 */
package com.video.ritmo.ui.template.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.base.utils.setTextIfChanged
import com.video.ritmo.databinding.FragmentTemplateProgressBinding
import com.video.ritmo.widgets.WordImageView
import kotlin.math.max
import player.PlayerCore
import player.EmptyPlayerListener
import app.media.TimeUtils

/**
 * 播放进度，与TemplateVideoFragment进行联动
 */
class VideoProgressFragment : BaseFragment() {

    companion object {

        /**
         * Marks the instance for clip mode, which onCreateView and updatePlayButton read back.
         */
        fun newClipInstance(): VideoProgressFragment {
            val fragment = VideoProgressFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("key_use_in_clip_mode", true)
            }
            return fragment
        }

    }

    private lateinit var binding: FragmentTemplateProgressBinding
    private var playbackController: PlayerCore<*>? = null
    var duration = 0L // 当前视频总时间
    /**
     * Subtracted from player positions for display and added back to bar values on seek, so the
     * bar counts from the start of the clip.
     */
    var startOffset = 0L // 当前片段位于视频的起始时间

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True while a finger is on the bar; posted position updates are dropped so the thumb is not
     * pulled back.
     */
    private var seeking = false
    /**
     * Checked before posting, so while it is true the bar and label stay frozen.
     */
    private var updatesPaused = false

    fun setUpdatesPaused(paused: Boolean) {
        this.updatesPaused = paused
    }

    fun setupListeners() {
        binding.viewPlayState.setOnClickListener {
            playbackController?.run {
                if (isPlaying()) {
                    pause()
                } else {
                    setMuted(false)
                }
            }
        }

        binding.sbPlayProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic changes from updateProgress also arrive here, so only user drags
                // seek; otherwise every update would feed back into a seek.
                if (fromUser.not()) return
                // The bar value is relative to startOffset, so 3,000 on the bar with an offset of
                // 2,000 seeks to 5,000.
                val targetMs = (progress + startOffset)
                playbackController?.seekTo(targetMs)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
                playbackController?.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                val progressMs = seekBar.progress + startOffset
                // A release exactly at the end jumps back to 0; for example, a bar value of 28,000
                // plus an offset of 2,000 with a duration of 30,000.
                if (progressMs == duration) {
                    playbackController?.seekTo(0)
                }
                playbackController?.setMuted(false)
            }
        })
    }

    fun updateProgress(currentPosMs: Long, durationMs: Long) {
        val formattedTotal = TimeUtils.formatDuration(durationMs)
        val formattedCurrent = TimeUtils.formatDuration(currentPosMs)
        binding.tvPlayTime.setTextIfChanged("$formattedCurrent/$formattedTotal")
        // max is set before progress because SeekBar clamps progress to its current max; toInt
        // wraps values above Int.MAX_VALUE.
        binding.sbPlayProgress.max = durationMs.toInt()
        binding.sbPlayProgress.progress = currentPosMs.toInt()
    }

    private val playerListener = object : EmptyPlayerListener() {
        override fun onPositionChanged(position: Long) {
            if (updatesPaused) return
            // The view updates go through the main-looper handler because views may only change on
            // the main thread.
            mainHandler.post {
                // Checked again when the post runs, so a drag that began after posting still
                // suppresses the update.
                if (seeking) return@post
                playbackController?.let { player ->
                    val totalMs = if (duration == 0L) { player.getDuration() } else { duration }
                    // Divided by 1000, shifted by startOffset and clamped at 0, so 1,500,000 with
                    // an offset of 2,000 gives -500 and shows 0.
                    updateProgress(max(0L, position / 1000 - startOffset), totalMs)
                }
            }
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            updatePlayButton(isPlaying)
        }
    }

    fun attachPlayer(playerCore: PlayerCore<*>) {
        playbackController = playerCore
        // Removing first stops a repeated attach of the same player from registering the listener
        // twice.
        playbackController?.removeListener(playerListener)
        playbackController?.addListener(playerListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments fall back to the default layout.
        val useInClipMode = arguments?.getBoolean("key_use_in_clip_mode") ?: false
        binding = if (useInClipMode) {
            // The clip layout is bound with the same binding class, so it needs the same view ids;
            // bind throws if one is missing.
            FragmentTemplateProgressBinding.bind(
                inflater.inflate(R.layout.fragment_video_progress_clip, container, false)
            )
        } else {
            FragmentTemplateProgressBinding.inflate(layoutInflater, container, false)
        }
        setupListeners()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches from the player so it no longer calls into this fragment once it is destroyed.
        playbackController?.removeListener(playerListener)
    }

    fun updatePlayButton(isPlaying: Boolean) {
        // The word names what a tap does, in the language of the layout in use.
        val clipMode = arguments?.getBoolean("key_use_in_clip_mode") ?: false
        if (isPlaying) {
            binding.viewPlayState.setBackgroundResource(R.drawable.ic_video_stop)
            (binding.viewPlayState as WordImageView).word = getString(if (clipMode) R.string.gallery_pause else R.string.template_pause)
        } else {
            binding.viewPlayState.setBackgroundResource(R.drawable.ic_video_play)
            (binding.viewPlayState as WordImageView).word = getString(if (clipMode) R.string.gallery_play else R.string.template_play)
        }
    }

}
