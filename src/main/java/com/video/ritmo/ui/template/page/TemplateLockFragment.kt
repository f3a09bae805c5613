/*
 * Shows a looping guide video chosen by template source type, with an unlock button that opens
 * payment for the current selection. While the player prepares, a cached first frame of that video
 * can cover it and then fade out once playback is ready. Frames are extracted on a background
 * thread and stored on the main thread in a cache owned by this instance. An analytics event is
 * logged when the view is created (action "0") and when the button is clicked (action "1").
 */
package com.video.ritmo.ui.template.page

import app.analytics.Analytics
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.Player
import com.video.ritmo.R
import com.video.ritmo.databinding.FragmentTemplateLockBinding
import com.video.ritmo.ui.pay.PayLaunchController
import app.media.ThreadUtils
import app.media.logDebug
import player.EmptyPlayerListener
import media.util.VideoUtils

class TemplateLockFragment : TemplateBaseFragment() {

    companion object {

        /**
         * Returns silently when there is no selection or no edit input can be built. Otherwise it
         * logs, starts payment and marks the data model loading.
         */
        private fun onPayButtonClick(fragment: TemplateLockFragment, it: View) {
            val templateResource = fragment.stateViewModel.generateTask.selection.selected ?: return
            val input = fragment.dataViewModel.buildEditLaunchInput(templateResource) ?: return

            Analytics.logEvent("c000_sub_result_sub", action = "1")
            PayLaunchController.startPayActivity(fragment.requireContext(), input)
            fragment.dataViewModel.isLoading = true
        }
    }

    private lateinit var binding: FragmentTemplateLockBinding

    private var paused = false

    /**
     * Keyed by raw resource id and filled only by preloadThumbnail. It starts empty for each new
     * fragment instance.
     */
    private val thumbnailCache = mutableMapOf<Int, Bitmap>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentTemplateLockBinding.inflate(inflater, container, false)
        binding.flUnlockNow.setOnClickListener { onPayButtonClick(this, it) }

        Analytics.logEvent("c000_sub_result_sub", action = "0")

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.videoView.release()
    }

    override fun onPause() {
        super.onPause()
        paused = true
        binding.videoView.pause()
    }

    /**
     * Only unmutes after an earlier pause. Playback is not restarted here.
     */
    override fun onResume() {
        super.onResume()
        if (paused) {
            binding.videoView.playerCore.setMuted(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val type = dataViewModel.templateInput.sourceId

        // "FaceFake" has its own video and both cartoon types share one. Any other or unknown type
        // falls back to the faceswap video.
        val videoResId = when (type) {
            "FaceFake" -> R.raw.editor_pay_guide_facefake
            "Cartoon", "CartoonVideo" -> R.raw.editor_pay_guide_cartoon
            else -> R.raw.editor_pay_guide_faceswap
        }
        val cachedBitmap = thumbnailCache[videoResId]
        // A missing or recycled bitmap hides the thumbnail so the player shows through. Otherwise
        // the thumbnail is shown opaque on top.
        if (cachedBitmap == null || cachedBitmap.isRecycled) {
            binding.videoThumbnail.alpha = 0f
            binding.videoThumbnail.setImageBitmap(null)
        } else {
            binding.videoThumbnail.alpha = 1f
            binding.videoThumbnail.setImageBitmap(cachedBitmap)
        }

        val playerCore = binding.videoView.playerCore

        val createMediaItem = VideoUtils.createMediaItem(
            requireContext(),
            videoResId
        )

        val player = playerCore.getPlayer()
        // The listener keeps the bitmap found now, so a frame cached later does not change its
        // behaviour.
        playerCore.addListener(PlayerReadyListener(cachedBitmap, this))
        player.run {
            // Setup failures are printed and swallowed, so the view still fades in.
            try {
                setMediaItem(createMediaItem)
                repeatMode = Player.REPEAT_MODE_ALL
                prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        playerCore.setMuted(false)

        // Fills the cache for a later onViewCreated of this same instance, e.g. after the view is
        // recreated.
        preloadThumbnail(videoResId)

        // Fades the root to full opacity over 500 ms.
        binding.root.animate().alpha(1f).setDuration(500).start()
    }

    class PlayerReadyListener(
        private val bitmap: Bitmap?,
        private val fragment: TemplateLockFragment
    ) : EmptyPlayerListener() {
        override fun onPrepared() {
            super.onPrepared()
            // A null bitmap means the thumbnail was already hidden, so there is nothing to fade.
            if (bitmap == null) return
            if (fragment.binding.videoThumbnail.alpha > 0f) {
                fragment.binding.videoThumbnail.animate().setDuration(200).alpha(0f).start()
            }
        }
    }

    private fun preloadThumbnail(resId: Int) {
        // Only finished loads are cached. A load still in flight is not tracked, so two quick
        // calls can both extract.
        if (thumbnailCache.containsKey(resId)) {
            return
        }

        // Start time for the extraction duration log.
        val cost = System.currentTimeMillis()
        val context = requireContext().applicationContext
        ThreadUtils.postToBackground {
            val bitmap = VideoUtils.getVideoFrame(context, resId)
            if (bitmap != null) {
                // The cache write is posted to the view's queue, so the map is touched only on the
                // main thread.
                binding.root.post {
                    thumbnailCache[resId] = bitmap
                    logDebug(bitmap, "ThumbnailLock", "cost:${System.currentTimeMillis() - cost}")
                }
            }
        }
    }
}
