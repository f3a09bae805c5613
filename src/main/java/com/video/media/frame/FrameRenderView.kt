/*
 * Paints either a Bitmap frame or a Drawable, scaled to cover the whole view and centered. Frames
 * come from a lazily built FrameRenderController through onFrame. They are kept only when their
 * resource tag matches the current one and the view is not paused, and shouldSkip gives the
 * controller the same checks plus a position test. onEvent shows a resource image at once, then
 * decodes a drawable in the background and posts it back. The first onPlayingChanged registers the
 * view with the host activity's lifecycle, and lifecycle events then stop, restart or detach the
 * controller.
 */
package com.video.media.frame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.frame.FrameRenderController
import app.frame.PlaybackListener
import app.frame.RenderCallback
import app.media.ClickUtils
import app.media.ThreadUtils
import com.bumptech.glide.load.resource.gif.GifDrawable
import media.util.loadDrawable

/**
 * 视频帧渲染组件
 */
class FrameRenderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), RenderCallback,
    LifecycleEventObserver,
    PlaybackListener {
    /**
     * Created on first access with no synchronization, so it must first be touched from a single
     * thread; creating it also registers this view as the controller's listener.
     */
    private val renderControllerLazy = lazy(LazyThreadSafetyMode.NONE) {
        FrameRenderController().apply {
            setListener(this@FrameRenderView)
        }
    }

    private val renderController get() = renderControllerLazy.value


    private var resourceTag: String? = null
    private var bitmap: Bitmap? = null
    private var drawable: Drawable? = null
    private val frameBounds = Rect()
    private val displayBounds = Rect()
    /**
     * Set on every new image so the next onDraw recomputes displayBounds for the new content size.
     */
    private var layoutDirty = false;
    /**
     * True from ON_PAUSE onward in the lifecycle; it blocks frames, play requests and shouldSkip.
     */
    private var paused = false
    /**
     * Records that playback was requested and not since stopped by pause(), so ON_RESUME knows
     * whether to call sendPlay again.
     */
    private var resumed = false
    private var lifecycleObserved = false

    override fun getView(): View {
        return this;
    }

    override fun onMessage(videoPath: String, resourceTag: String?) {
        // The tag is stored before loading so frames that arrive later can be matched against it.
        this.resourceTag = resourceTag
        renderController.load(context.applicationContext, videoPath, resourceTag)
    }

    override fun onEvent(resId: Int, source: Any?, resourceTag: String) {
        this.resourceTag = resourceTag
        // The resource image is shown at once; when source is non-null it acts as a placeholder
        // until the decoded drawable replaces it.
        setImageResource(resId)

        if (source == null) return

        // Stops controller playback for the current tag before the decoded drawable takes over.
        pause()

        ThreadUtils.postToBackground {
            val drawable =
                this@FrameRenderView.loadDrawable(source) ?: return@postToBackground
            post {
                // The tag is checked again because another onMessage or onEvent may have replaced
                // resourceTag while decoding ran.
                if (matchesResourceTag(resourceTag)) {
                    setImageDrawable(drawable)
                    try {
                        (drawable as? GifDrawable)?.start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    override fun invalidateDrawable(drawable: Drawable) {
        // setImageDrawable makes this view the drawable's callback, so animated frames arrive
        // here; only the drawable currently shown causes a redraw.
        if (drawable == this.drawable) {
            invalidate()
        } else {
            super.invalidateDrawable(drawable)
        }
    }

    override fun onPlayingChanged(playing: Boolean) {
        // The flag is set even when no activity is found, so registration is tried only once.
        if (!lifecycleObserved) {
            lifecycleObserved = true
            ClickUtils.findActivity(context)?.lifecycle?.addObserver(this)
        }
        resumed = true

        // While the host is paused, only the request is remembered; ON_RESUME later calls sendPlay
        // if resumed is still true.
        if (paused) {
            return
        }
        renderController.sendPlay(playing)
    }

    override fun onProgress(resId: Int) {
        setImageResource(resId)
    }

    override fun onEnd() {
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Relies on Lifecycle.Event order, so ON_PAUSE, ON_STOP, ON_DESTROY and ON_ANY count as
        // paused, while ON_CREATE, ON_START and ON_RESUME clear it.
        paused = event >= Lifecycle.Event.ON_PAUSE
        if (event == Lifecycle.Event.ON_PAUSE) {
            renderController.sendStop(null)
        } else if (event == Lifecycle.Event.ON_RESUME) {
            if (resumed) {
                renderController.sendPlay(false)
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            renderController.sendStop(null)
            // Detaches the view from the controller when the activity is destroyed.
            renderController.setListener(null)
        }
    }


    override fun onFrame(bitmap: Bitmap, resourceTag: String?) {
        // Frames may be delivered off the main thread, so the tag and paused checks are repeated
        // on the UI thread when the post runs.
        post {
            if (matchesResourceTag(resourceTag) && !paused) {
                setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Returns true to drop work when the tag differs, the view is paused, or the view three levels
     * up is not inside its own grandparent's bottom edge.
     */
    override fun shouldSkip(resourceTag: String?): Boolean {
        if (!matchesResourceTag(resourceTag)) {
            return true
        }

        if (paused) {
            return true
        }

        val recyclerView = parent?.parent?.parent as View?

        val top = recyclerView?.top ?: 0
        val screenHeight = recyclerView?.bottom ?: 0
        val bottom = (recyclerView?.parent?.parent as View?)?.bottom

        if (screenHeight <= 0) {
            return true
        }
        if (bottom == null) {
            return true
        }

        // Example: top 1200 against an outer bottom of 1000 skips; top 300 against 1000 keeps
        // rendering.
        return top >= bottom

    }

    override fun pause() {
        // Clearing resumed keeps a later ON_RESUME from restarting playback.
        resumed = false
        renderController.sendStop(resourceTag)

        (drawable as? GifDrawable)?.stop()
    }

    fun matchesResourceTag(resourceTag: String?): Boolean {
        // A null current tag accepts every tag.
        return this.resourceTag == null || this.resourceTag == resourceTag
    }


    @UiThread
    fun setImageBitmap(bitmap: Bitmap) {
        layoutDirty = true
        this.bitmap = bitmap
        releaseDrawable()
        invalidate()
    }

    @UiThread
    fun setImageDrawable(drawable: Drawable) {
        layoutDirty = true
        this.bitmap = null
        releaseDrawable()
        this.drawable = drawable
        // Lets animated drawables request redraws through invalidateDrawable.
        drawable.callback = this
        invalidate()
    }

    /**
     * Detaches the callback, cancels scheduled frames and stops a GIF so the old drawable no
     * longer drives this view.
     */
    fun releaseDrawable() {
        this.drawable?.let {
            it.callback = null
            unscheduleDrawable(it)
            if (it is GifDrawable) {
                it.stop()
            }
            this.drawable = null
        }
    }

    @UiThread
    fun setImageResource(resId: Int) {
        ContextCompat.getDrawable(context, resId)?.let {
            setImageDrawable(it)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The drawable takes priority; the bitmap is drawn only when no drawable is set.
        val drawable = this.drawable
        if (drawable != null) {
            val origBounds = drawable.bounds;
            // frameBounds must hold the content size before updateDisplayBounds, which reads it.
            frameBounds.set(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            if (origBounds.width() == 0 || origBounds.height() == 0 || layoutDirty) {
                updateDisplayBounds()
                drawable.bounds = this.displayBounds;
            }
            drawable.draw(canvas)
        } else {
            val bitmap = this.bitmap ?: return
            // A recycled bitmap cannot be drawn, so that frame is skipped.
            if (bitmap.isRecycled) {
                return
            }
            frameBounds.set(0, 0, bitmap.width, bitmap.height)
            if (displayBounds.width() == 0 || layoutDirty) {
                updateDisplayBounds()
            }
            canvas.drawBitmap(bitmap, frameBounds, displayBounds, null)
        }
    }

    /**
     * Fits the frame to cover the view, keeping its aspect ratio and centering any overflow.
     * Example: a 1080x1920 view (ratio 0.5625) and a 1920x1080 frame (ratio 1.778) take the first
     * branch, giving height 1920, width 3413 and offset -1166. If the view is unmeasured or the
     * frame height is 0, the previous bounds stay.
     */
    fun updateDisplayBounds() {
        val displayWidth = this.width
        val displayHeight = this.height
        if (displayWidth == 0 || displayHeight == 0 || frameBounds.height() == 0) {
            return
        }
        val displayRatio = displayWidth.toFloat() / displayHeight.toFloat();
        val frameRatio = frameBounds.width().toFloat() / frameBounds.height().toFloat();
        displayBounds.left = 0
        displayBounds.top = 0;
        if (frameRatio > displayRatio) {
            displayBounds.bottom = displayHeight
            displayBounds.right = ((displayBounds.bottom) * frameRatio).toInt()
            val hOffset = (displayWidth - displayBounds.right) / 2;
            displayBounds.offset(hOffset, 0)
        } else {
            displayBounds.right = displayWidth
            displayBounds.bottom = (displayBounds.right / frameRatio).toInt()
            val vOffset = (displayHeight - displayBounds.bottom) / 2;
            displayBounds.offset(0, vOffset)
        }

    }
}
