/*
 * Shows playback controls for a template preview: a play/pause button, a seek bar and a
 * current/total time label, all driven by an attached `PlayerCore`. `attachPlayer` stores the
 * player and registers one listener for both progress and state events. Progress events are posted
 * to the main looper and then written into the label and seek bar. State changes swap the button's
 * icon and caption. The button and seek bar act only after a player is attached, since each of
 * their handlers skips a null player. `setOverrideDuration` replaces the player's own duration as
 * the total shown, and zero means no override.
 */
package com.video.ritmo.ui.template.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import time.TimeFormatter
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.base.utils.setTextValue
import com.video.ritmo.databinding.FragmentTemplateProgressBinding
import com.video.ritmo.widgets.WordImageView
import player.PlayerCore
import player.PlayerListener

class TemplateProgressFragment : BaseFragment() {

    private lateinit var binding: FragmentTemplateProgressBinding
    private var playerCore: PlayerCore<*>? = null
    private val handler = Handler(Looper.getMainLooper())

    private var overrideDuration: Long = 0
    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {
        // `binding` is `lateinit`, so `updatePlayIcon` and `updateProgress` must not run before
        // this point.
        binding = FragmentTemplateProgressBinding.inflate(layoutInflater)
        bindListeners()
        return binding.root
    }

    fun updatePlayIcon(playing: Boolean) {
        // The icon and caption show the action a tap will perform: a stop icon with the pause
        // caption while playing, and the play icon and caption otherwise.
        if(playing) {
            binding.ivProgress.setBackgroundResource(R.drawable.ic_video_stop)
            (binding.ivProgress as WordImageView).word = getString(R.string.template_pause)
        }else{
            binding.ivProgress.setBackgroundResource(R.drawable.ic_video_play)
            (binding.ivProgress as WordImageView).word = getString(R.string.template_play)
        }
    }
    private fun bindListeners() {
        binding.ivProgress.setOnClickListener {
            playerCore?.let {
                if(it.isPlaying){
                    it.pause()
                }else{
                    it.resume(false)
                }
            }
        }
        // A drag pauses playback on touch start, seeks on each user-driven change and resumes on
        // release. Progress set by `updateProgress` has `fromUser` false, so it never seeks back.
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    playerCore?.let {
                        it.seekTo(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                playerCore?.let {
                    it.pause()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                playerCore?.let {
                    it.resume(false)
                }
            }

        })
    }
    fun updateProgress(currentPosition: Long, duration: Long) {
        val totalTime = TimeFormatter.format(duration)
        val currentTime = TimeFormatter.format(currentPosition)
        setTextValue(binding.tvPlayTime,"$currentTime/$totalTime")
        // `max` is set before `progress` so a new position is not clamped to a smaller old
        // maximum. Both Long values are narrowed to Int here.
        binding.seekBar.max = duration.toInt()
        binding.seekBar.progress = currentPosition.toInt()
    }

    private val progressListener : PlayerListener = object:
        PlayerListener {
        override fun onProgress(position: Long) {
            // Posting to the main looper keeps view updates on the main thread whatever thread
            // reports progress.
            handler.post {
                playerCore?.let {
                    updateProgress(
                        position / 1000,
                        if(overrideDuration == 0L){
                            it.duration
                        }else{
                            overrideDuration
                        } )
                }
            }
        }

        // Unlike `onProgress`, this updates the icon directly without posting to the handler.
        override fun onPlayingChanged(isPlaying: Boolean) {
            updatePlayIcon(isPlaying)
        }
    }

    /**
     * Attaching another player replaces the stored reference without removing the listener from
     * the earlier one.
     */
    fun attachPlayer(playerCore: PlayerCore<*>) {
        this.playerCore = playerCore
        playerCore.addProgressListener(progressListener)
        playerCore.addStateListener(progressListener)
    }

    fun setOverrideDuration(duration: Long) {
        overrideDuration = duration
    }
}
