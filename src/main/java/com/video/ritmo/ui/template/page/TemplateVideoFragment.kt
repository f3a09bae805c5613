/*
 * Hosts the template preview: a player core from PlayerFactory decodes into a Surface that a
 * GlRenderer on a GLSurfaceView supplies, and the renderer draws each frame through its current
 * filter. onCreateView calls initPlayer, which wires the player, renderer and view together and
 * hands the player to the sibling VideoProgressFragment. setVideoTemplate swaps the source and
 * filter, and a black mask stays up until the filter switch reports back. Player callbacks for
 * position and size drive the renderer timestamp and the aspect layout, while lifecycle callbacks
 * release and rebuild the player and GL resources.
 */
package com.video.ritmo.ui.template.page

import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import com.video.ritmo.base.utils.setGone
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.databinding.FragmentTemplateVideoBinding
import app.player.PlayerFactory
import filter.PassThroughFilter
import gl.render.GlRenderer
import javax.microedition.khronos.opengles.GL10
import app.template.ComposeTask
import player.PlayerListener
import player.ReusablePlayerCore
import render.SurfaceRenderer
import app.media.ThreadUtils
import app.media.logDebug

class TemplateVideoFragment : TemplateBaseFragment(), PlayerListener {

    companion object {
        const val TAG = "TemplateVideoFragment"
    }

    private lateinit var binding: FragmentTemplateVideoBinding
    /**
     * Set only by initPlayer, so any lifecycle or public method that touches it throws if it runs
     * before onCreateView.
     */
    private lateinit var playerCore: ReusablePlayerCore<*>
    private lateinit var glRenderer: GlRenderer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTemplateVideoBinding.inflate(inflater, container, false)
        // Runs after inflation because initPlayer configures binding.playerSurfaceView.
        initPlayer()
        return binding.root
    }

    override fun onPrepared() {}
    override fun onCompletion() {}
    override fun onStopped() {}
    override fun onError(exception: Exception) {}

    override fun onPlayingChanged(isPlaying: Boolean) {
    }

    override fun onPositionChanged(positionMs: Long) {
        // The position is divided by 1000 before the renderer sees it, so 4,500,000 becomes 4,500;
        // integer division drops any remainder.
        glRenderer.timestamp = positionMs / 1000
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        // Width over height in float math, so 1080x1920 gives 0.5625; a zero height yields
        // infinity or NaN rather than an exception.
        binding.aspectLayout.setAspectRatio(width.toFloat() / height)
    }

    fun initPlayer() {
        glRenderer = GlRenderer()
        playerCore = PlayerFactory.createExoPlayerWrapper(requireContext())
        playerCore.addListener(this)
        playerCore.setLooping(true)

        // The renderer passes over the Surface it creates, and the player is pointed at it, so
        // decoded video lands in the renderer instead of a plain view.
        glRenderer.setSurfaceCallback(object : SurfaceRenderer {
            override fun setSurface(surface: Surface) {
                playerCore.setSurface(surface)
                logDebug(this, TAG, "surface已创建...")
            }

            override fun onSurfaceCreated() {
                // In when-dirty mode nothing draws unless asked, so a frame is requested as soon
                // as the GL surface exists.
                binding.playerSurfaceView.requestRender()
            }
            override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {}
        })

        binding.playerSurfaceView.run {
            setEGLContextClientVersion(2)
            // 8 bits each for RGBA, a 16-bit depth buffer and no stencil, matched by the RGBA_8888
            // holder format below.
            setEGLConfigChooser(8, 8, 8, 8, 16, 0)
            holder.setFormat(PixelFormat.RGBA_8888)
            setRenderer(glRenderer)
            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            requestRender()
        }

        // Frames pass unchanged until a template supplies its own filter.
        glRenderer.setFilter(PassThroughFilter())
        // If the progress fragment is not in the activity yet this does nothing, and the seek bar
        // gets no player from here.
        getProgressFragment()?.attachPlayer(playerCore)
    }

    fun getProgressFragment(): VideoProgressFragment? = parentActivity.findFragment(VideoProgressFragment::class.java)

    /**
     * The mask stays until the filter callback in setVideoTemplate hides it.
     */
    fun showBlackMask() {
        if (playerCore.isPlaying()) playerCore.pause()
        binding.viewBlackMask.setVisible()
    }

    fun pausePlayer() {
        playerCore.pause()
    }

    @UiThread
    fun setVideoTemplate(templatePackage: ComposeTask, onSetComplete: () -> Unit) {
        // Throws off the main thread, because views and the player are touched below.
        ThreadUtils.assertMainThread()
        val uri = templatePackage.video.uri
        if (playerCore.isPlaying()) playerCore.pause()
        playerCore.setDataSource(requireContext(), uri)
        playerCore.setMuted(false)
        // Mask removal and onSetComplete are tied to the filter switch callback, not to
        // setDataSource, so the caller hears back only once the new filter is applied.
        glRenderer.setFilterWithCallback(templatePackage.filter) {
            logDebug(this@TemplateVideoFragment, TAG, "template change success")
            binding.viewBlackMask.setGone()
            onSetComplete()
        }

        // Publishes the new video to the shared view model and gives the progress fragment its
        // total length.
        stateViewModel.statusLiveData.value = templatePackage.video
        getProgressFragment()?.duration = templatePackage.video.duration
    }

    /**
     * Set only in onPause, so before the first pause handleLifecycle(true) returns early and the
     * player built in initPlayer is not reconfigured on first start.
     */
    private var paused = false

    override fun onResume() {
        super.onResume()
        // Up to API 23 teardown and rebuild follow resume and pause; above that, start and stop
        // handle them, so a visible but paused window keeps its player.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            handleLifecycle(true)
        }
    }

    override fun onPause() {
        paused = true
        super.onPause()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            handleLifecycle(false)
        }
        // Pauses on every onPause whatever the API level, even where the release waits for onStop.
        if (playerCore.isPlaying()) playerCore.pause()
    }

    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            handleLifecycle(true)
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            handleLifecycle(false)
        }
    }

    fun handleLifecycle(isResume: Boolean) {
        if (isResume) {
            if (paused.not()) return
            // Rebuilds the player after a release, then resumes the view's GL render thread.
            playerCore.reconfigure(requireContext())
            binding.playerSurfaceView.onResume()
            logDebug(this@TemplateVideoFragment, TAG, "重建播放器...")
        } else {
            // The GL view is paused first so its render thread stops before the renderer's
            // resources and then the player are released.
            binding.playerSurfaceView.onPause()
            glRenderer.releaseResources()
            playerCore.release()
            logDebug(this@TemplateVideoFragment, TAG, "销毁播放器 & GL资源")
        }
    }
}
