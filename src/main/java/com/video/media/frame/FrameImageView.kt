/*
 * Shows decoded video frames, a fallback resource image or a loaded drawable, and accepts only
 * results whose tag matches the current resource. onMessage stores the tag and asks a lazily
 * created FrameRenderController to load the video. The controller calls back here, and frames are
 * posted to the UI thread and dropped if stale or paused. onEvent sets a fallback resource and can
 * switch to a drawable decoded in the background. The first onPlayingChanged registers with the
 * activity lifecycle, which then stops, restarts or detaches the controller.
 */
package com.video.media.frame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.frame.FrameRenderController
import app.frame.PlaybackListener
import app.frame.RenderCallback
import app.media.ClickUtils
import app.media.ThreadUtils
import app.media.logDebug
import com.bumptech.glide.load.resource.gif.GifDrawable
import kotlin.LazyThreadSafetyMode
import media.util.loadDrawable

/**
 * 播放 Gif 或视频帧的控件
 */
class FrameImageView : AppCompatImageView, RenderCallback, LifecycleEventObserver, PlaybackListener {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 结束时恢复显示的图片资源 id
     */
    private var resourceId = 0

    /**
     * 当前资源的标识，回调时用来校验是否仍是当前资源
     */
    private var resourceTag: String? = null

    /**
     * 是否正在播放
     */
    private var active = false

    /**
     * 界面是否已暂停
     */
    private var paused = false

    /**
     * 是否已经注册过生命周期
     */
    private var lifecycleRegistered = false

    /**
     * NONE mode means no locking, so the controller must be first used on one thread. It reports
     * back to this view.
     */
    private val renderControllerHolder = lazy(LazyThreadSafetyMode.NONE) {
        FrameRenderController().apply {
            setListener(this@FrameImageView)
        }
    }

    private val renderController: FrameRenderController by renderControllerHolder

    @UiThread
    override fun onPlayingChanged(playing: Boolean) {
        // If no activity is found the flag is still set, so registration is never retried.
        if (!lifecycleRegistered) {
            lifecycleRegistered = true
            ClickUtils.findActivity(context)?.let { activity ->
                activity.lifecycle.addObserver(this)
            }
        }
        // active is set even while paused, so a later ON_RESUME calls sendPlay(false) rather than
        // replaying the value passed here.
        active = true
        if (paused) return
        renderController.sendPlay(playing)
    }

    /**
     * The progress value is used as a drawable resource id.
     */
    override fun onProgress(progress: Int) {
        setImageResource(progress)
    }

    override fun shouldSkip(forTag: String?): Boolean {
        // 不是当前资源时跳过
        if (!matchesTag(forTag)) return true

        // The cast throws if that ancestor is a ViewParent that is not a View.
        val viewToCompare = parent?.parent?.parent as View?
        val xLineTop = viewToCompare?.top ?: 0
        val xLineBottom = viewToCompare?.bottom ?: 0
        // 与更外层视图的底部比较
        val specialBottom = (viewToCompare?.parent?.parent as View?)?.bottom

        // 大于 0 时才生效
        if (xLineBottom <= 0) return true
        if (specialBottom == null) return true

        // Example: the ancestor's top is 1200 and the outer view's bottom is 1000, which gives
        // true (skip). A top of 300 gives false.
        return xLineTop >= specialBottom
    }

    override fun onFrame(bitmap: Bitmap, forTag: String?) {
        // The tag and paused checks in applyBitmap run when the posted runnable runs on the UI
        // thread, not when the frame arrives.
        post { applyBitmap(forTag, bitmap) }
    }

    @UiThread
    override fun onMessage(video: String, forTag: String?) {
        // The tag is stored before loading, so from now on frames carrying an older tag fail
        // matchesTag.
        this.resourceTag = forTag
        renderController.load(context.applicationContext, video, forTag)
    }

    override fun onEvent(progress: Int, data: Any?, forTag: String) {
        // progress doubles as the fallback image that onEnd restores.
        this.resourceId = progress
        this@FrameImageView.resourceTag = forTag
        setImageResource(progress)
        // With data, frame playback stops and the drawable is decoded on a background thread.
        if (data != null) {
            pause()
            ThreadUtils.postToBackground {
                loadDrawable(data, forTag)
            }
        }
    }

    override fun onEnd() {
        // applyResourceId does nothing when resourceId is 0 or less.
        post {
            applyResourceId()
        }
    }

    fun matchesTag(forTag: String?): Boolean {
        // A null current tag accepts every tag, null included; otherwise only an equal tag
        // matches.
        return this.resourceTag == null || this.resourceTag == forTag
    }

    private fun applyBitmap(forTag: String?, bmp: Bitmap) {
        if (!matchesTag(forTag)) return
        if (paused) return

        val modelBitmap = (drawable as? BitmapDrawable)?.bitmap
        // The same bitmap object already shown needs only a redraw, not a new drawable.
        if (modelBitmap == bmp) {
            invalidate()
        } else {
            setImageBitmap(bmp)
        }
    }

    private fun applyResourceId() {
        if (resourceId > 0) {
            setImageResource(resourceId)
        }
    }

    private fun loadDrawable(data: Any, forTag: String) {
        // A null result from the one-argument library loadDrawable ends here quietly.
        val drawable = loadDrawable(data) ?: return
        post { applyDrawable(forTag, drawable) }
    }

    /**
     * Unlike applyBitmap, this ignores paused. An exception while starting a GIF is printed and
     * swallowed.
     */
    private fun applyDrawable(forTag: String, drawable: Drawable) {
        if (!matchesTag(forTag)) return
        setImageDrawable(drawable)
        try {
            (drawable as? GifDrawable)?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val canvasBmp = (drawable as? BitmapDrawable)?.bitmap
        // Drawing a recycled bitmap makes Canvas throw, so such a frame draws nothing at all.
        if (canvasBmp != null) {
            if (canvasBmp.isRecycled) {
                logDebug(this, "FrameOnDraw", "draw bitmap is recycle.")
                return
            }
        }
        super.onDraw(canvas)
    }

    // 记录页面是否已暂停，并随页面暂停、恢复播放
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Lifecycle.Event order makes paused true for ON_PAUSE, ON_STOP, ON_DESTROY and ON_ANY,
        // and false for ON_CREATE, ON_START and ON_RESUME.
        paused = event >= Lifecycle.Event.ON_PAUSE
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (active) {
                // Stops with a null tag, whereas pause() passes the current tag.
                renderController.sendStop(null)
            }
        } else if (event == Lifecycle.Event.ON_RESUME) {
            if (active) {
                renderController.sendPlay(false)
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Only the listener is detached; this view stays registered with the activity
            // lifecycle.
            renderController.setListener(null)
        }
    }

    @UiThread
    override fun pause() {
        // Clearing active keeps a later ON_RESUME from restarting playback.
        active = false
        renderController.sendStop(this.resourceTag)
        (drawable as? GifDrawable)?.stop()
    }

    override fun setImageDrawable(dra: Drawable?) {
        // 替换前停止正在播放的 Gif
        (drawable as? GifDrawable)?.stop()
        super.setImageDrawable(dra)
    }

    /**
     * The callback interfaces get this view itself.
     */
    override fun getView(): View {
        return this
    }
}
