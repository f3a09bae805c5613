/*
 * Draws decoded video frames from a FrameRenderController onto a TextureView, acting as both
 * PlaybackListener and RenderCallback. onMessage stores a resource tag and loads the video.
 * onFrame draws a frame only when its tag matches the stored one, or when no tag is stored.
 * shouldSkip also reports true while the view is inactive. onPlayingChanged marks the view active
 * and forwards the play flag; pause marks it inactive and sends stop for the current tag.
 */
package com.video.ritmo.ui.home.category

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import app.frame.FrameRenderController
import app.frame.PlaybackListener
import app.frame.RenderCallback

class TextureFrameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), PlaybackListener, RenderCallback {

    private lateinit var renderController: FrameRenderController
    private var resourceTag: String? = null
    private var active = false

    init {
        initRenderController()
    }

    fun initRenderController() {
        renderController = FrameRenderController()
        renderController.setListener(this)
    }

    override fun getView(): View {
        return this
    }

    fun matchesResource(resourceTag: String?): Boolean {
        // A null stored tag matches any incoming tag, including null.
        return this.resourceTag == null || TextUtils.equals(this.resourceTag, resourceTag)
    }

    override fun pause() {
        active = false
        renderController.sendStop(resourceTag)
    }

    override fun onProgress(visibility: Int) {
    }

    override fun onFrame(bitmap: Bitmap, resourceTag: String?) {
        if (!matchesResource(resourceTag)) {
            return
        }
        var canvas: Canvas? = null
        try {
            // lockCanvas can return null when no surface is ready; the finally block posts only a
            // canvas that was actually locked. The bitmap is drawn unscaled at the top-left.
            canvas = lockCanvas()
            canvas?.drawBitmap(bitmap, 0f, 0f, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            canvas?.let { unlockCanvasAndPost(it) }
        }
    }

    override fun onMessage(videoPath: String, tag: String?) {
        resourceTag = tag
        renderController.load(context, videoPath, tag)
    }

    override fun onEvent(type: Int, obj: Any?, resourceTag: String) {
        // Only the tag is stored; the type and obj arguments are not used here.
        this.resourceTag = resourceTag
    }

    override fun onPlayingChanged(playing: Boolean) {
        // Any play-state change, including false, sets active, so shouldSkip then depends only on
        // the tag.
        active = true
        renderController.sendPlay(playing)
    }

    override fun onEnd() {

    }

    override fun shouldSkip(resourceTag: String?): Boolean {
        return !active || !matchesResource(resourceTag)
    }

}
